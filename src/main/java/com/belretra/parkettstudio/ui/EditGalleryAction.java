package com.belretra.parkettstudio.ui;

import com.belretra.assortment.dialog.InteriorManagerDialog;
import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

import esign.InteriorManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class EditGalleryAction
  extends BaseAction
{
  private static Logger log = Logger.getLogger("com.belretra.parkettstudio.ui.EditGalleryAction");
  
  public EditGalleryAction()
  {
    super("Gallery.EditGalleryAction");
  }
  
  @Override
  public final void execute()
  {
    ParkettstudioClient localParkettstudioClient;
    Gallery localGallery = (localParkettstudioClient = (ParkettstudioClient)B3DClient.instance).gallery;
    if (localParkettstudioClient.documentManager.hasChanges())
    {
      boolean bool = true;
      if (!localParkettstudioClient.documentManager.document.isSaved()) {
        switch (JOptionPane.showConfirmDialog(localParkettstudioClient.frame, 
          ParkettstudioClient.getString("CloseAction.save.message"), 
          ParkettstudioClient.getString("MESSAGE"), 1, 3))
        {
        case 0: 
          bool = localParkettstudioClient.documentManager.save();
          break;
        case -1: 
        case 2: 
          bool = false;
        }
      }
      if (!bool) {
        return;
      }
    }
    InteriorManager localInteriorManager = new InteriorManager();
    localGallery.loadInto(localInteriorManager);
    InteriorManagerDialog localInteriorManagerDialog;
    (localInteriorManagerDialog = new InteriorManagerDialog(
      localParkettstudioClient.frame, localInteriorManager, 
      ParkettstudioClient.getLocale(), 
      localParkettstudioClient.priceCatalog, 
      localGallery.busyIndicator, com.belretra.util.ApplicationConfig.instance))
      .open();
    if (!localInteriorManagerDialog.hasBeenCanceled()) {
      if (localInteriorManagerDialog.selectedInterior != null)
      {
        localParkettstudioClient.setState("construction");
        localParkettstudioClient.documentManager.replaceInterior(
          localInteriorManagerDialog.selectedInterior, localInteriorManager);
      }
      else
      {
        saveInterior(localInteriorManager);
      }
    }
  }
  
  public static void saveInterior(InteriorManager paramInteriorManager)
  {
    ParkettstudioClient localParkettstudioClient;
    Gallery localGallery = (localParkettstudioClient = (ParkettstudioClient)B3DClient.instance).gallery;
    try
    {
      paramInteriorManager.save();
      localGallery.reloadInteriors();
    }
    catch (Exception localException)
    {
      log.log(Level.SEVERE, "error saving/reloading interior", localException);
    }
  }
}
