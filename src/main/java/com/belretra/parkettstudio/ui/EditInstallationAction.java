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
    ParkettstudioClient localParkettstudioClient;
    Gallery localGallery;
    if ((localGallery = (localParkettstudioClient = (ParkettstudioClient)B3DClient.instance).gallery) == null) {
      return;
    }
    InstallationDialog localInstallationDialog;
    if (!(localInstallationDialog = new InstallationDialog(localParkettstudioClient.frame, localGallery)).canEdit(localParkettstudioClient)) {
      return;
    }
    localGallery.busyIndicator.setBusy(true);
    localInstallationDialog.open();
    if (!localInstallationDialog.hasBeenCanceled())
    {
      File localFile;
      if ((localFile = localGallery.getInstallationFile()) != null)
      {
        localFile.delete();
        if ((localFile = Gallery.getRenderFile(localFile)) != null)
        {
          File localFile1;
          if (!(localFile1 = localFile.getParentFile()).exists()) {
            localFile1.mkdirs();
          }
          ElementOrderConverter localElementOrderConverter;
          (localElementOrderConverter = new ElementOrderConverter(localGallery.getXStream())).save(localFile);
        }
      }
      localGallery.refresh();
    }
  }
}
