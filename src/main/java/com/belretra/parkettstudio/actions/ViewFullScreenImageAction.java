/*
 * Shows the gallery's current image on its own in a slideshow viewer owned by the client frame,
 * and does nothing when there is no gallery.
 */
package com.belretra.parkettstudio.actions;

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
    ParkettstudioClient client = (ParkettstudioClient)B3DClient.instance;
    Gallery gallery;
    // Without a gallery there is no image to show, so the action returns before any viewer is
    // created.
    if ((gallery = client.gallery) == null) {
      return;
    }
    SlideshowViewer viewer = new SlideshowViewer(client.frame);
    viewer.setSingleImage(gallery.getImage());
    viewer.open();
  }
}
