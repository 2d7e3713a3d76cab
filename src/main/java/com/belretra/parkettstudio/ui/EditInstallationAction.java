/*
 * Lets the user edit the gallery's installation settings in a dialog. Unless the dialog is
 * cancelled, it deletes the old installation file, writes the current element order to the render
 * file derived from it, and refreshes the gallery.
 */
package com.belretra.parkettstudio.ui;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

import esign.ElementOrderConverter;
import esign.InstallationDialog;

import java.io.File;

public class EditInstallationAction
  extends BaseAction
{
  public EditInstallationAction()
  {
    super("Gallery.EditInstallationAction");
  }
  
  @Override
  public final void execute()
  {
    ParkettstudioClient client = (ParkettstudioClient)B3DClient.instance;
    Gallery gallery;
    if ((gallery = client.gallery) == null) {
      return;
    }
    InstallationDialog dialog = new InstallationDialog(client.frame, gallery);
    // canEdit checks against the client whether editing is allowed; the busy indicator is set only
    // after that check passes.
    if (!dialog.canEdit(client)) {
      return;
    }
    gallery.busyIndicator.setBusy(true);
    dialog.open();
    if (!dialog.hasBeenCanceled())
    {
      File installationFile;
      if ((installationFile = gallery.getInstallationFile()) != null)
      {
        installationFile.delete();
        File layingFile;
        if ((layingFile = Gallery.getRenderFile(installationFile)) != null)
        {
          File folder;
          // The render file's folder may not exist yet, so it is created before the converter
          // writes into it.
          if (!(folder = layingFile.getParentFile()).exists()) {
            folder.mkdirs();
          }
          new ElementOrderConverter(gallery.getXStream()).save(layingFile);
        }
      }
      gallery.refresh();
    }
  }
}
