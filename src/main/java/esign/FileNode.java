/*
 * Presents a directory tree as Swing TreeNodes that are filled in lazily: a node lists its
 * directory only when its children are first asked for, and keeps only entries its NameResolver
 * accepts. Display names also come from the NameResolver and are cached per node. Lookups
 * (findChild, findByPath, resolvePath) walk down by resolved name, ignoring case. The child order
 * can be changed in place by sortChildren or syncWithTree. refresh compares cached children
 * against the disk again, reports removals and insertions to a DefaultTreeModel, and recurses only
 * into subtrees that were already loaded.
 */
package esign;

import com.belretra.util.IMarker;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class FileNode
     implements TreeNode {

  private FileNode    parent ;
  public File         file ;
  /**
   * Cached result of nameResolver.getName; refresh resets it to null so the next getName call
   * resolves it again.
   */
  private String      name ;
  public Object       userData ;
  public String       displayName ;
  public String       description ;
  public IMarker      marker            = null ;
  private NameResolver nameResolver ;
  /**
   * Set once, at construction, from file.isDirectory(); refresh does not recompute it.
   */
  private boolean     allowsChildren ;
  /**
   * Stays null until loadChildren first runs, then holds FileNode children; sortChildren,
   * syncWithTree and refresh change this same Vector in place.
   */
  public Vector       children ;

  /**
   * Constructs given a file.
   */
  public FileNode(File file, NameResolver nameResolver) {
    this(null, file, nameResolver) ;
  }

  /**
   * Constructs given the parent node and a file.
   */
  public FileNode(FileNode parent, File file, NameResolver nameResolver) {
    this.parent         = parent ;
    this.file           = file ;
    this.nameResolver   = nameResolver ;
    children            = null ;
    allowsChildren      = file != null && file.isDirectory() ;
  }

  /**
   * Returns the parent of this node.
   */
  public TreeNode getParent() {
    return parent ;
  }

  /**
   *  Returns the corresponding name.
   */
  public final String getName() {

    // Resolved once and reused; this call needs a non-null nameResolver.
    if (name == null) {
      name = nameResolver.getName(file) ;
    }

    return name ;
  }

  /**
   * Return the number of children.
   */
  public int getChildCount() {
    return loadChildren().size() ;
  }

  /**
   * Return the child node at the given index.
   */
  public TreeNode getChildAt(int index) {
    return (TreeNode)loadChildren().elementAt(index) ;
  }

  /**
   * Return an Enumeration of children.
   */
  public Enumeration children() {
    return loadChildren().elements() ;
  }

  /**
   * Return the index of the given child node.
   */
  public int getIndex(TreeNode node) {
    return loadChildren().indexOf(node) ;
  }

  /**
   * Return whether this node allows children.
   */
  public boolean getAllowsChildren() {
    return allowsChildren ;
  }

  /**
   * Return true if this node is a leaf.
   */
  public boolean isLeaf() {
    // Any directory counts as a non-leaf, so an empty directory still shows as expandable.
    return allowsChildren == false ;
  }

  public final FileNode resolvePath(List pathFragments) {
    FileNode currentNode = this ;

    // Stops early once a fragment has no match, so the result is null for any path that fails to
    // resolve.
    for (int i=0 ; i<pathFragments.size() && currentNode != null ; i++) {
      currentNode = currentNode.findChild((String)pathFragments.get(i)) ;
    }

    return currentNode ;
  }

  public final FileNode findByPath(String path) {
    FileNode node = this ;

    // Only one leading slash is removed; StringTokenizer then skips empty segments, so "a//b"
    // resolves like "a/b" and an empty path returns this node.
    if (path.startsWith("/")) {
      path = path.substring(1) ;
    }

    StringTokenizer tk = new StringTokenizer(path, "/") ;

    while (node != null && tk.hasMoreTokens()) {
      node = node.findChild(tk.nextToken()) ;
    }

    return node ;
  }

  public final FileNode findChild(String name) {
    Vector children = loadChildren() ;

    for (int i=0 ; i<children.size() ; i++) {
      FileNode child = (FileNode) children.get(i) ;

      // Matching is case-insensitive and uses the resolved display name, not the file name; if
      // names repeat, the first match wins.
      if (child.getName().equalsIgnoreCase(name)) {
        return child ;
      }
    }

    return null ;
  }

  public final int indexOfChild(String name) {
    Vector children = loadChildren() ;

    for (int i=0 ; i<children.size() ; i++) {
      FileNode child = (FileNode) children.get(i) ;

      if (child.getName().equalsIgnoreCase(name)) {
        return i ;
      }
    }

    return -1 ;
  }

  /**
   * Moves the children named by the keys to the front, in the keys' order.
   */
  public final void sortChildren(String[] keys) {
    Vector children = loadChildren() ;
    // k counts the keys that matched. For children [a,b,c,d] and keys {"c","x","a"}, c moves from
    // 2 to 0 giving [c,a,b,d] and k=1; x is skipped; a is already at 1, so k becomes 2.
    for (int i=0, k=0 ; i<keys.length ; i++) {
      int index = indexOfChild(keys[i]) ;

      if (index != -1) {
        if (index != k) {
          children.add(k, children.remove(index)) ;
        }
        k++ ;
      }
    }
  }

  public final void syncWithTree(DefaultMutableTreeNode jdtNode) {
    // k is the next slot to fill in the order of jdtNode. Children that jdtNode does not name keep
    // their relative order after the matched ones.
    for (int i=0, k=0 ;  i<jdtNode.getChildCount() ; i++) {
      DefaultMutableTreeNode jdtChild = (DefaultMutableTreeNode) jdtNode.getChildAt(i) ;
      String key = (String) jdtChild.getUserObject() ;

      // Null or empty user objects are skipped and do not advance k. A user object that is not a
      // String would fail the cast above.
      if (key != null && key.length() != 0) {
        int index = indexOfChild(key) ;

        if (index != -1) {
          FileNode child = null ;

          if (index != k) {
            // The field can be used directly because indexOfChild has already loaded it.
            child = (FileNode)children.remove(index) ;
            children.add(k, child) ;
          }
          else {
            child = (FileNode)children.get(index) ;
          }

          k++ ;

          // Recursion goes only into directory children, pairing each with its jdtNode
          // counterpart.
          if (child.isLeaf() == false) {
            child.syncWithTree(jdtChild) ;
          }
        }
      }
    }
  }

  public final void refresh(NameResolver nameResolver, DefaultTreeModel model) {
    this.nameResolver = nameResolver ;
    name = null ;

    // Children that were never loaded stay lazy; only the name is reset.
    if (children != null && allowsChildren) {
      synchronized (this) {

        Vector newKeys = listChildren(this) ;
        Vector delIndices = new Vector() ;

        for (int i=0 ; i<children.size() ; i++) {
          // contains uses FileNode.equals, so a node counts as still present when its File is
          // equal; surviving nodes keep their loaded subtrees.
          if (newKeys.contains(children.elementAt(i)) == false) {
            delIndices.addElement(new Integer(i)) ;
          }
        }

        if (delIndices.size() > 0) {
          int[]     delArray  = new int[delIndices.size()] ;
          Object[]  delNodes  = new Object[delIndices.size()] ;

          for (int i=0 ; i<delNodes.length ; i++) {
            delArray[i] = ((Integer) delIndices.elementAt(i)).intValue() ;
            // Each removal shifts later elements down by one. For original indices [1,3], the code
            // removes at 1 and then at 3-1=2. delArray keeps the original indices, in ascending
            // order, as nodesWereRemoved expects.
            delNodes[i] = children.elementAt(delArray[i] - i) ;
            children.removeElementAt(delArray[i] - i) ;
          }

          if (model != null) {
            model.nodesWereRemoved(this, delArray, delNodes) ;
          }
        }

        Vector insIndices = new Vector() ;

        for (int i=0 ; i<newKeys.size() ; i++) {
          Object key = newKeys.elementAt(i) ;

          if (children.contains(key) == false) {
            // New entries are always appended at the end, not placed by their listing order.
            int index = children.size() ;
            insIndices.addElement(new Integer(index)) ;
            children.insertElementAt(key, index) ;
          }
        }

        if (insIndices.size() > 0) {
          int[] insArray = new int[insIndices.size()] ;

          for (int i=0 ; i<insArray.length ; i++) {
            insArray[i] = ((Integer) insIndices.elementAt(i)).intValue() ;
          }

          if (model != null) {
            model.nodesWereInserted(this, insArray) ;
          }
        }
      }

      // Runs after the synchronized block. Each child calls refresh with the same resolver and
      // model, and a child's own subtree is refreshed only if it was loaded.
      Enumeration children = children() ;
      while (children.hasMoreElements()) {
        ((FileNode) children.nextElement()).refresh(nameResolver, model) ;
      }
    }
  }

  /**
   * Loads the children, caching the results in the children ivar.
   */
  private Vector loadChildren() {
    // Double-checked so that concurrent first callers list the directory only once; the
    // unsynchronized fast path returns the cached Vector.
    if (children == null) {
      synchronized(this) {
        if (children == null) {
          if (allowsChildren) {
            children = listChildren(this) ;
          }
          else {
            children = new Vector() ;
          }
        }
      }
    }
    return children ;
  }

  /**
   * Returns the children.
   */
  private static Vector listChildren(FileNode node) {

    Vector  results = new Vector() ;
    // File.list gives null when the path is not a directory or cannot be read, which yields an
    // empty result. The order of names is whatever list returns.
    String[] names  = node.file.list() ;

    if (names == null) {
      return results ;
    }

    for (int i=0 ; i<names.length ; i++) {
      File file = new File(node.file, names[i]) ;

      // A null resolver accepts every entry; children inherit their parent's resolver.
      if (node.nameResolver == null || node.nameResolver.accept(file)) {
        results.addElement(new FileNode(node, file, node.nameResolver)) ;
      }
    }

    return results ;
  }

  public boolean equals(Object o) {
    boolean res = false ;

    // Equality depends only on the File, and two nodes with null files are equal; refresh and
    // getIndex rely on this.
    if (o instanceof FileNode) {
      res = ((file == null && ((FileNode) o).file == null) ||
             (file != null && ((FileNode) o).file != null &&
              file.equals(((FileNode) o).file))) ;
    }

    return res ;
  }

  public String toString() {
    // Shows the raw file name, not the resolver's display name.
    return file.getName() ;
  }
}
