package esign;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the category nodes of the catalog browser, with the icon of the
 * node where it has one.
 */
public final class CatalogTreeRenderer extends DefaultTreeCellRenderer
{
   public final Component getTreeCellRendererComponent(JTree tree,Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus)
   {
      super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
      if (value instanceof CatalogBrowser.CategoryNode && ((CatalogBrowser.CategoryNode) value).icon != null)
         setIcon(((CatalogBrowser.CategoryNode) value).icon);
      return this;
   }
}
