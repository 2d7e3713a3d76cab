package com.belretra.parkettstudio.ui;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

import esign.EditRenderProjectDialog;
import esign.RenderProject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Writes the RenderMan scene (RIB) of the gallery's laying into a render
 * project made or chosen in the project dialog.
 */
public class RendermanExportAction
  extends BaseAction
{
  public RendermanExportAction()
  {
    super("Gallery.RendermanExportAction");
  }
  
  @Override
  public final void execute()
  {
    final ParkettstudioClient localParkettstudioClient = (ParkettstudioClient)B3DClient.instance;
    Gallery localGallery;
    if (((localGallery = localParkettstudioClient.gallery) == null) || (localGallery.document == null)) {
      return;
    }
    EditRenderProjectDialog localEditRenderProjectDialog = new EditRenderProjectDialog(localParkettstudioClient.frame, null);
    localEditRenderProjectDialog.setup();
    localEditRenderProjectDialog.buildDialog();
    localEditRenderProjectDialog.setLocationRelativeTo(localParkettstudioClient.frame);
    localEditRenderProjectDialog.setVisible(true);
    final RenderProject localRenderProject;
    if ((localRenderProject = localEditRenderProjectDialog.project) == null) {
      return;
    }
    // the project's materials and lights, as the program ships them
    String[] arrayOfString = { "material.csv", "lights.xml" };
    for (int i = 0; i < arrayOfString.length; i++)
    {
      File localFile = new File(localRenderProject.folder, arrayOfString[i]);
      try
      {
        if (!localFile.exists()) {
          Files.copy(new File("renderman", arrayOfString[i]).toPath(), localFile.toPath());
        }
      }
      catch (IOException localIOException)
      {
        Gallery.log.log(Level.SEVERE, "Can't write " + localFile, localIOException);
      }
    }
    localGallery.render(new Gallery.RenderTarget()
    {
      public final RenderProject getProject()
      {
        return localRenderProject;
      }
      
      public final boolean getLightPasses()
      {
        return false;
      }
      
      public final void setResult(Object paramObject)
      {
        JOptionPane.showMessageDialog(localParkettstudioClient.frame, 
          MessageFormat.format(Gallery.getString("Gallery.RendermanExportAction.done"), new Object[] { paramObject }));
      }
    });
  }
}
