/*
 * Opens a slideshow of every .jpg file found under the cache folder, shuffled into random order.
 * The slideshow has a fixed overlay logo with a localized caption, plus the first customer badge
 * image that loads. execute builds the viewer and fills it from listCachedImages, which walks the
 * folder tree with the recursive collectJpgFiles and shuffles the result. It then opens the viewer
 * with autoplay on.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.parkettstudio.ui.Gallery;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;

import esign.SlideshowViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewSlideshowAction
  extends BaseAction
{
  public ViewSlideshowAction()
  {
    super("Gallery.ViewSlideshowAction");
  }
  
  @Override
  public final void execute()
  {
    ParkettstudioClient client = (ParkettstudioClient)B3DClient.instance;
    Gallery gallery;
    if ((gallery = client.gallery) == null) {
      return;
    }
    SlideshowViewer viewer = new SlideshowViewer(client.frame);
    viewer.setOverlayImage(
      new File("media/acmelogo.png"), ApplicationConfig.getLocalizedString(
      "Gallery.ViewSlideshowAction.logoText"));
    // Candidates are tried in the order jpg, gif, png, and the loop stops at the first file that
    // loadBadgeImage accepts; if all three fail, the loop just ends.
    File[] badgeFiles = { new File("media/customerlogo.jpg"), new File(
      "media/customerlogo.gif"), new File("media/customerlogo.png") };
    int count = badgeFiles.length;
    byte index = 0;
    // stop at the first badge image that loads
    for (;;) {
      if (index >= count) {
        break;
      }
      if (viewer.loadBadgeImage(badgeFiles[index])) {
        break;
      }
      index++;
    }
    viewer.setSlides(listCachedImages());
    viewer.autoPlay = true;
    viewer.open();
  }
  
  public final List listCachedImages()
  {
    ArrayList images = new ArrayList();
    collectJpgFiles(new File(AppFolders.resolvePath(35, "cache")), 
      images);
    Collections.shuffle(images);
    return images;
  }
  
  public final void collectJpgFiles(File folder, List files)
  {
    File[] entries;
    // listFiles returns null for a missing or unreadable folder, which leaves the list as it was
    // instead of failing.
    if ((entries = folder.listFiles()) != null) {
      for (int i = 0; i < entries.length; i++)
      {
        File file;
        if ((file = entries[i]).isDirectory()) {
          collectJpgFiles(file, files);
        } else if (file.getName().toLowerCase().endsWith(".jpg")) {
          files.add(file);
        }
      }
    }
  }
}
