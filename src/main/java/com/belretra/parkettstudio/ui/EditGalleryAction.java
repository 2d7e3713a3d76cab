/*
 * Opens the interior manager dialog on the gallery's interiors, after first dealing with unsaved
 * document changes. If the user picks an interior, the client switches to the construction state
 * and the document's interior is replaced. If the dialog is closed without a pick and without
 * cancelling, the edited interiors are saved and the gallery reloads them.
 */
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
    ParkettstudioClient client = (ParkettstudioClient)B3DClient.instance;
    Gallery gallery = client.gallery;
    // The prompt appears only for an unsaved document with changes. Answering No keeps proceed
    // true, so the action continues without saving. Cancel, closing the prompt or a failed save
    // stops the action.
    if (client.documentManager.hasChanges())
    {
      boolean proceed = true;
      if (!client.documentManager.document.isSaved()) {
        switch (JOptionPane.showConfirmDialog(client.frame, 
          ParkettstudioClient.getString("CloseAction.save.message"), 
          ParkettstudioClient.getString("MESSAGE"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE))
        {
        case JOptionPane.YES_OPTION: 
          proceed = client.documentManager.save();
          break;
        case JOptionPane.CLOSED_OPTION: 
        case JOptionPane.CANCEL_OPTION: 
          proceed = false;
        }
      }
      if (!proceed) {
        return;
      }
    }
    InteriorManager interiorManager = new InteriorManager();
    gallery.loadInto(interiorManager);
    InteriorManagerDialog dialog = new InteriorManagerDialog(
      client.frame, interiorManager, 
      ParkettstudioClient.getLocale(), 
      client.priceCatalog, 
      gallery.busyIndicator, com.belretra.util.ApplicationConfig.instance);
    dialog.open();
    if (!dialog.hasBeenCanceled()) {
      if (dialog.selectedInterior != null)
      {
        client.setState("construction");
        client.documentManager.replaceInterior(
          dialog.selectedInterior, interiorManager);
      }
      else
      {
        saveInterior(interiorManager);
      }
    }
  }
  
  /**
   * Errors from either saving or reloading are logged at SEVERE and not rethrown, so callers
   * cannot tell whether the save succeeded.
   */
  public static void saveInterior(InteriorManager interiorManager)
  {
    Gallery gallery = ((ParkettstudioClient)B3DClient.instance).gallery;
    try
    {
      interiorManager.save();
      gallery.reloadInteriors();
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "error saving/reloading interior", e);
    }
  }
}
