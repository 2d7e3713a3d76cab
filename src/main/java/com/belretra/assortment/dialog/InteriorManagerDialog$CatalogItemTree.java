/*
 * Shows the interior catalog in a tree that is its own TreeModel. Every model call reads the
 * catalog's category tree afresh, so nothing is cached and the nodes are the catalog's own
 * Category and product objects. A category's children are its sub categories followed by its
 * items, each listed by Identifier and resolved in getChild. After the catalog changes, reload
 * must be called so the tree reads everything again from the root.
 */
package com.belretra.assortment.dialog;

import esign.Catalog;
import esign.Category;
import esign.CategoryTree;
import esign.Identifier;
import esign.InteriorManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of the interior catalog: its path components are the catalog's categories
 * and products themselves.
 */
public class InteriorManagerDialog$CatalogItemTree extends JTree implements TreeModel
{
    public InteriorManagerDialog dialog;
    public InteriorManager interiorManager;
    private final EventListenerList treeListeners = new EventListenerList();

    public InteriorManagerDialog$CatalogItemTree(InteriorManagerDialog dialog, InteriorManager interiorManager)
    {
        this.dialog = dialog;
        this.interiorManager = interiorManager;
        // With the tree as its own model, setModel registers the JTree's own listener through
        // addTreeModelListener, and that listener is what reload notifies.
        setModel(this);
        setRootVisible(false);
        setShowsRootHandles(true);
        setDragEnabled(true);
        setTransferHandler(new CatalogItemTransferHandler(dialog));
        addMouseListener(new InteriorManagerDialogCatalogItemTreeClosure(this, dialog));
        setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                    boolean leaf, int row, boolean focus) {
                // Every node, the root included, is cast to Catalog; an entry without a name shows
                // its identifier value.
                Catalog item = (Catalog)value;
                String name = item.getName();
                return super.getTreeCellRendererComponent(tree, name != null ? name : item.getIdentifier().value,
                    sel, expanded, leaf, row, focus);
            }
        });
    }

    /** Rebuilds the tree after a change of the catalog. */
    public final void reload()
    {
        Object[] listeners = treeListeners.getListeners(TreeModelListener.class);
        // A structure change at the root path makes the JTree rebuild its whole display from the
        // model.
        TreeModelEvent event = new TreeModelEvent(this, new Object[] { getRoot() });
        for (int i = 0; i < listeners.length; i++)
            ((TreeModelListener)listeners[i]).treeStructureChanged(event);
    }

    /** @return the selected catalog entry, or <code>null</code>. */
    public final Catalog getSelectedItem()
    {
        TreePath path = getSelectionPath();
        return path == null ? null : (Catalog)path.getLastPathComponent();
    }

    private Identifier[] children(Object parent)
    {
        // Only categories have children; any other node gets an empty array, which matches isLeaf.
        if (!(parent instanceof Category)) return new Identifier[0];
        // the sub categories, then the items
        CategoryTree categories = interiorManager.catalog.getCatalogTree();
        Identifier id = ((Category)parent).getIdentifier();
        int n = categories.countChildren(id);
        Identifier[] keys = categories.getChildKeys(id);
        // The sub category keys are fetched as the range 0 to n - 1, so three sub categories ask
        // for 0 to 2; with none, the range call is skipped. A null from getChildKeys means no
        // items.
        List all = new ArrayList(Arrays.asList(n > 0 ? categories.getChildKeyRange(id, 0, n - 1) : new Identifier[0]));
        if (keys != null) all.addAll(Arrays.asList(keys));
        return (Identifier[])all.toArray(new Identifier[all.size()]);
    }

    public Object getRoot()
    {
        return interiorManager.catalog.getCatalogTree().getRoot();
    }

    public Object getChild(Object parent, int index)
    {
        Identifier key = children(parent)[index];
        CategoryTree categories = interiorManager.catalog.getCatalogTree();
        Object child = categories.getCategory(key);
        // A key that is not a category is looked up as a product item.
        return child != null ? child : interiorManager.catalog.getProductTree().getItem(key);
    }

    public int getChildCount(Object parent)
    {
        return children(parent).length;
    }

    public boolean isLeaf(Object node)
    {
        return !(node instanceof Category);
    }

    /**
     * Nodes are not edited through the tree, so a changed value is ignored.
     */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        // The index is the child's identifier position in the same order children builds, or -1 if
        // it is not among them.
        Identifier[] keys = children(parent);
        for (int i = 0; i < keys.length; i++)
            if (keys[i].equals(((Catalog)child).getIdentifier())) return i;
        return -1;
    }

    public void addTreeModelListener(TreeModelListener l)
    {
        treeListeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        treeListeners.remove(TreeModelListener.class, l);
    }
}
