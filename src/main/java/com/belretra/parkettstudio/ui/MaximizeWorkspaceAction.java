/*
 * Narrows the left side of the split pane just enough for the right component to get its preferred
 * width, and never widens the left side.
 */
package com.belretra.parkettstudio.ui;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

import java.awt.Dimension;

import javax.swing.JScrollPane;

public class MaximizeWorkspaceAction
  extends BaseAction
{
  public MaximizeWorkspaceAction()
  {
    super("Gallery.MaximizeWorkspaceAction");
  }
  
  @Override
  public final void execute()
  {
    Gallery gallery;
    if ((gallery = ((ParkettstudioClient)B3DClient.instance).gallery) == null) {
      return;
    }
    JScrollPane scrollPane = (JScrollPane)gallery.imagePanel.getParent().getParent();
    Dimension rightSize = gallery.splitPane.getRightComponent().getPreferredSize();
    // For example, a pane 1000 wide, a right preferred width of 300 and a 10-pixel divider give
    // 690, and a visible 15-pixel scroll bar lowers that to 675.
    int location = gallery.splitPane.getWidth() - rightSize.width - gallery.splitPane.getDividerSize();
    if (scrollPane.getVerticalScrollBar().isVisible()) {
      location -= scrollPane.getVerticalScrollBar().getWidth();
    }
    // The value is clamped to the minimum divider location, so the left side never shrinks below
    // its minimum.
    location = Math.max(location, gallery.splitPane.getMinimumDividerLocation());
    if (gallery.splitPane.getDividerLocation() > location) {
      gallery.splitPane.setDividerLocation(location);
    }
  }
}
