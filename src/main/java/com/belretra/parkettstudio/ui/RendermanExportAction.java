/*
 * Exports the gallery's open document as a RenderMan scene into a render project picked in the
 * project dialog. After the dialog is shown, the action reads the dialog's project field, and null
 * ends it. It copies the default material.csv and lights.xml from the relative folder renderman
 * into the project folder where they are missing. Then gallery.render gets a target that names the
 * project, asks for no light passes and shows the result in a message.
 */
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
    final ParkettstudioClient client = (ParkettstudioClient)B3DClient.instance;
    Gallery gallery;
    // Without a gallery or an open document there is nothing to export.
    if (((gallery = client.gallery) == null) || (gallery.document == null)) {
      return;
    }
    EditRenderProjectDialog dialog = new EditRenderProjectDialog(client.frame, null);
    dialog.setup();
    dialog.buildDialog();
    dialog.setLocationRelativeTo(client.frame);
    dialog.setVisible(true);
    final RenderProject renderProject;
    // Null means no project was picked, so nothing is written.
    if ((renderProject = dialog.project) == null) {
      return;
    }
    // the project's materials and lights, as the program ships them
    String[] fileNames = { "material.csv", "lights.xml" };
    for (int i = 0; i < fileNames.length; i++)
    {
      File file = new File(renderProject.folder, fileNames[i]);
      try
      {
        // A file already in the project is kept, not overwritten.
        if (!file.exists()) {
          Files.copy(new File("renderman", fileNames[i]).toPath(), file.toPath());
        }
      }
      catch (IOException e)
      {
        // A failed copy is only logged, and the render still runs.
        Gallery.log.log(Level.SEVERE, "Can't write " + file, e);
      }
    }
    gallery.render(new Gallery.RenderTarget()
    {
      public final RenderProject getProject()
      {
        return renderProject;
      }
      
      public final boolean getLightPasses()
      {
        return false;
      }
      
      public final void setResult(Object result)
      {
        JOptionPane.showMessageDialog(client.frame, 
          MessageFormat.format(Gallery.getString("Gallery.RendermanExportAction.done"), new Object[] { result }));
      }
    });
  }
}
