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
    ParkettstudioClient localParkettstudioClient;
    Gallery localGallery;
    if ((localGallery = (localParkettstudioClient = (ParkettstudioClient)B3DClient.instance).gallery) == null) {
      return;
    }
    Object localObject = (JScrollPane)localGallery.imagePanel.getParent().getParent();
    Dimension localDimension = localGallery.splitPane.getRightComponent().getPreferredSize();
    int i = localGallery.splitPane.getWidth() - localDimension.width - localGallery.splitPane.getDividerSize();
    if (((JScrollPane)localObject).getVerticalScrollBar().isVisible()) {
      i -= ((JScrollPane)localObject).getVerticalScrollBar().getWidth();
    }
    i = Math.max(i, localGallery.splitPane.getMinimumDividerLocation());
    if (localGallery.splitPane.getDividerLocation() > i) {
      localGallery.splitPane.setDividerLocation(i);
    }
  }
}
