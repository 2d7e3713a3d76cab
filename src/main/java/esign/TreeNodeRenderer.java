/*
 * Renders file-tree nodes with labels and icon names from a PatternManager and icons from an
 * IconRegistry. Leaves get the registry icon with a severity badge read from the node's marker;
 * folders get the standard open or closed icon. One SeverityIconProvider is reused for every leaf,
 * so it holds only the state of the last leaf rendered. The renderer itself is returned as the
 * cell component.
 */
package esign;

import com.belretra.util.IMarker;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class TreeNodeRenderer
     extends    DefaultTreeCellRenderer {

  public PatternManager labelProvider ;
  public IconRegistry iconProvider ;
  public SeverityIconProvider severityIcon = new SeverityIconProvider() ;
  public JTree tree ;

  public TreeNodeRenderer(PatternManager labelProvider, IconRegistry iconProvider) {
    super() ;
    this.labelProvider = labelProvider ;
    this.iconProvider = iconProvider ;
  }

  public final java.awt.Font getFont() {
    java.awt.Font font = super.getFont() ;
    // Falls back to the font of the tree stored by the last render call; before any render that
    // stays null too.
    if (font == null) {
      if (tree != null) {
        font = tree.getFont() ;
      }
    }
    return font ;
  }

  public final java.awt.Component getTreeCellRendererComponent (
      JTree tree,
      Object value,
      boolean selected,
      boolean expanded,
      boolean leaf,
      int row,
      boolean hasFocus) {

    // The cast happens before the null check; a value that is not a FileNode throws, while null
    // gives no label and no icon.
    FileNode node   = (FileNode)value ;
    String label    = null ;
    Icon icon       = null ;

    if (value != null) {
      label = labelProvider.getLabel(node) ;

      if (leaf) {
        // check registry for existing icon

        IMarker marker = node.marker ;

        // Only a leaf with a marker has a severity, read from its severity attribute as an
        // Integer.
        Integer severity = marker != null
                           ? ((Integer)marker.getAttribute("severity"))
                           : null ;

        String name = labelProvider.getIconName(node) ;

        if (name != null) {
          icon = iconProvider.getIcon(name) ;
        }

        // The badge is applied even when no registry icon is found, so a leaf may show only a
        // badge.
        severityIcon.setBadge(icon, severity) ;
        icon = severityIcon ;
      }
      else if (expanded) {
        icon = getOpenIcon() ;
      }
      else {
        icon = getClosedIcon() ;
      }
    }

    this.tree = tree ;
    this.hasFocus = hasFocus ;
    setText(label) ;
    setIcon(icon) ;
    // The empty border adds 5 pixels above and below and 1 on the left.
    setBorder(javax.swing.BorderFactory.createEmptyBorder(5,1,5,0)) ;

    if (selected) {
      setForeground(getTextSelectionColor());
    }
    else {
      setForeground(getTextNonSelectionColor());
    }
    setEnabled(tree.isEnabled());
    setComponentOrientation(tree.getComponentOrientation());
    // The selected and hasFocus fields come from DefaultTreeCellRenderer, which reads them while
    // painting.
    this.selected   = selected ;

    return this ;
  }

  /**
   * Icon that overlays a severity badge on the bottom left of a base icon.
   */
  public final static class SeverityIconProvider
       extends Object
       implements Icon {

    public final static ImageIcon errorIcon = new ImageIcon("media/error_tsk.gif") ;
    public final static ImageIcon warnIcon  = new ImageIcon("media/warn_tsk.gif") ;
    public final static ImageIcon infoIcon  = new ImageIcon("media/info_tsk.gif") ;
    public Icon   icon ;
    public Icon   badgeIcon ;
    public int    width ;
    public int    height ;

    public final void setBadge(Icon _component, Integer severity) {
      icon           = _component ;

      if (severity != null) {

        // Severity 0, 1 and 2 pick the info, warning and error badges; any other value, or null,
        // leaves no badge.
        switch (severity.intValue()) {
          case 0:  badgeIcon = infoIcon ;   break ;
          case 1:  badgeIcon = warnIcon ;   break ;
          case 2:  badgeIcon = errorIcon ;  break ;
          default: badgeIcon = null ;       break ;
        }
      }
      else {
        badgeIcon = null ;
      }

      // The size takes the larger of the two icons in each dimension; with neither icon it falls
      // back to the error icon's size.
      if (icon != null && badgeIcon != null) {
        int w0 = icon.getIconWidth() ;
        int w1 = badgeIcon.getIconWidth() ;
        width  = Math.max(w0, w1) ;
        int h0 = icon.getIconHeight() ;
        int h1 = badgeIcon.getIconHeight() ;
        height = Math.max(h0, h1) ;
      }
      else {
        if (icon != null) {
          int w0 = icon.getIconWidth() ;
          width  = w0 ;
          int h0 = icon.getIconHeight() ;
          height = h0 ;
        }
        else {
          if (badgeIcon != null) {
            int w1 = badgeIcon.getIconWidth() ;
            width  = w1 ;
            int h1 = badgeIcon.getIconHeight() ;
            height = h1 ;
          }
          else {
            width  = errorIcon.getIconWidth() ;
            height = errorIcon.getIconHeight() ;
          }
        }
      }
    }

    public final void paintIcon(Component c, Graphics g, int x, int y) {
      if (icon != null) {
        icon.paintIcon(c, g, x, y) ;
      }

      if (badgeIcon != null) {
        // The badge sits at the left edge and the bottom of the combined area: with height 16 and
        // an 8-pixel badge it is drawn at y+8.
        badgeIcon.paintIcon(c, g, x, y + height - badgeIcon.getIconHeight()) ;
      }
    }

    public final int getIconWidth() {
      return width ;
    }

    public final int getIconHeight() {
      return height ;
    }
  }
}
