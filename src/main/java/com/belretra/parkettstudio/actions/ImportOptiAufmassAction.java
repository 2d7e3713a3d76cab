/*
 * Lets the user pick an .xml file and imports it with OptiAufmassImporter once the client confirms
 * its format is "flat". The chooser starts at the path stored under "B3DClient.currentPath",
 * falling back to user.dir while AppFolders is uninitialised. A wrong format shows an error and
 * returns before the cursor changes. A failed import shows a load error, but the path is still
 * saved and the cursor reset. The path is read through ApplicationConfig.instance.getPropertyM but
 * written with the static setProperty.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.FileExtensionFilter;

import esign.ErrorDialogs;
import esign.OptiAufmassImporter;

import java.awt.Cursor;
import java.io.File;

import javax.swing.JFileChooser;

public class ImportOptiAufmassAction extends BaseAction
{
    public ImportOptiAufmassAction()
    {
        super("ImportOptiAufmassAction");
    }

    /* (non-Javadoc)
     * @see com.belretra.generic_client.actions.BaseAction#execute()
     */
    @Override
    public final void execute()
    {
        ParkettstudioClient client = (ParkettstudioClient) B3DClient.client;
        
        File selectedFile = null;

        String currentPath = ApplicationConfig.instance.getPropertyM("B3DClient.currentPath");

        // With no stored path and AppFolders already initialised, currentPath stays null and
        // JFileChooser opens in the user's default directory.
        if (currentPath == null)
        {
            if (!AppFolders.isInitialized())
            {
                currentPath = System.getProperty("user.dir");
            }
        }
        
        JFileChooser chooser = new JFileChooser(currentPath);

        chooser.setFileFilter(new FileExtensionFilter("xml"));

        int rc = chooser.showOpenDialog(client.frame);

        if (rc == JFileChooser.APPROVE_OPTION)
        {
            selectedFile = chooser.getSelectedFile();

            if (selectedFile != null)
            {
                String format = client.detectFormat(selectedFile, null);
                
                // Putting the literal first means a null result from detectFormat also counts as
                // not flat and gets the error dialog.
                if (!"flat".equalsIgnoreCase(format))
                {
                    ErrorDialogs.showNoOptiAufmassXml(selectedFile);
                    return;
                }

                client.setFrameCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                OptiAufmassImporter space = new OptiAufmassImporter(client);
                // A false return only triggers the load-error dialog; the steps below still run.
                if (!space.importFile(selectedFile, true))
                {
                    ErrorDialogs.showLoadError(selectedFile, null);
                }
                
                // Saved even after a failed import, so the next dialog opens at this file's
                // folder.
                ApplicationConfig.setProperty("B3DClient.currentPath", selectedFile.toString());

                client.setFrameCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }       
    }
}
