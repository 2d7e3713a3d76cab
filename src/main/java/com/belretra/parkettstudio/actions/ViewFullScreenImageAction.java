package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.AbstractB3DClient;
import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.parkettstudio.ui.Gallery;

import esign.SlideshowViewer;

public class ViewFullScreenImageAction
  extends BaseAction
{
  public ViewFullScreenImageAction()
  {
    super("Gallery.ViewFullScreenImageAction");
  }
  
  @Override
  public final void execute()
  {
    ParkettstudioClient localParkettstudioClient = (ParkettstudioClient)B3DClient.instance;
    AbstractB3DClient localAbstractB3DClient = localParkettstudioClient;
    Gallery localGallery;
    if ((localGallery = localParkettstudioClient.gallery) == null) {
      return;
    }
    SlideshowViewer localSlideshowViewer;
    (localSlideshowViewer = new SlideshowViewer(localAbstractB3DClient.frame)).setSingleImage(localGallery.getImage());
    localSlideshowViewer.open();
  }
}
