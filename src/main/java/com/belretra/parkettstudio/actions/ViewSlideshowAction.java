package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.AbstractB3DClient;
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
    ParkettstudioClient localParkettstudioClient = (ParkettstudioClient)B3DClient.instance;
    AbstractB3DClient localAbstractB3DClient = localParkettstudioClient;
    Gallery localGallery;
    if ((localGallery = localParkettstudioClient.gallery) == null) {
      return;
    }
    SlideshowViewer localSlideshowViewer;
    (localSlideshowViewer = new SlideshowViewer(localAbstractB3DClient.frame)).setOverlayImage(
      new File("media/acmelogo.png"), ApplicationConfig.getLocalizedString(
      "Gallery.ViewSlideshowAction.logoText"));
    File[] arrayOfFile;
    int i = (arrayOfFile = new File[] { new File("media/customerlogo.jpg"), new File(
      "media/customerlogo.gif"), new File("media/customerlogo.png") }).length;
    byte b1 = 0;
    // stop at the first badge image that loads
    for (;;) {
      if (b1 >= i) {
        break;
      }
      if (localSlideshowViewer.loadBadgeImage(arrayOfFile[b1])) {
        break;
      }
      b1++;
    }
    localSlideshowViewer.setSlides(listCachedImages());
    localSlideshowViewer.autoPlay = true;
    localSlideshowViewer.open();
  }
  
  public final List listCachedImages()
  {
    ArrayList localArrayList = new ArrayList();
    collectJpgFiles(new File(AppFolders.resolvePath(35, "cache")), 
      localArrayList);
    Collections.shuffle(localArrayList);
    return localArrayList;
  }
  
  public final void collectJpgFiles(File paramFile, List paramList)
  {
    File[] arrayOfFile;
    if ((arrayOfFile = paramFile.listFiles()) != null) {
      for (int i = 0; i < arrayOfFile.length; i++)
      {
        File localFile;
        if ((localFile = arrayOfFile[i]).isDirectory()) {
          collectJpgFiles(localFile, paramList);
        } else if (localFile.getName().toLowerCase().endsWith(".jpg")) {
          paramList.add(localFile);
        }
      }
    }
  }
}
