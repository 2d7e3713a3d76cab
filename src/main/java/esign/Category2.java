package esign;

import java.util.Vector;

/**
 * A category of the catalog. Its sub categories form the category tree; the
 * items linked to it are kept by the {@link CategoryTree} it belongs to.
 */
public final class Category2 extends BaseEntry implements NamedCategory
{
   public CategoryTree owner;
   public Category2    parent;
   public Vector       children = new Vector();
   public String[]     previews = new String[2];

   public Category2()
   {
   }

   public Category2(String key)
   {
      super(key);
   }

   public final Vector getChildren() { return children; }
   public final int getChildCount() { return children.size(); }

   /**
    * Adds a sub category; the tree this category belongs to registers it.
    */
   public final void attachChild(Category2 child)
   {
      children.add(child);
      child.parent = this;
      if (owner != null)
         owner.addCategory(child);
   }

   public final void detachChild(Category2 child)
   {
      children.remove(child);
      child.parent = null;
      if (owner != null)
         owner.removeCategory(child);
   }

   public final String getPreviewPath(int index) { return previews[index]; }
   public final void setPreviewPath(int index,String path) { previews[index] = path; }
}
