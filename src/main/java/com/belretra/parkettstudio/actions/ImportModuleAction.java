/*
 * Lets the user pick an .rps file in a JFileChooser and passes it to the client's openFile under a
 * wait cursor. The chooser starts at the path last saved under "Parkettstudio.updatePath". The
 * chosen file's full path is then stored back under that key, so the next dialog opens where the
 * last one ended.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.FileExtensionFilter;

import java.awt.Cursor;
import java.io.File;

import javax.swing.JFileChooser;

public class ImportModuleAction extends BaseAction
{
	public ImportModuleAction()
	{
		super("ImportModuleAction");
	}

	/* (non-Javadoc)
     * @see com.belretra.generic_client.actions.BaseAction#execute()
     */
    @Override
    public final void execute()
    {
		ParkettstudioClient client = (ParkettstudioClient) B3DClient.client;
		
		File selectedFile = null;

		String currentPath = ApplicationConfig.getProperty("Parkettstudio.updatePath");

		// With no stored path, user.dir is used only while AppFolders is uninitialised. Otherwise
		// the path stays null and JFileChooser starts in the user's default directory.
		if (currentPath == null)
		{
            if (!AppFolders.isInitialized())
            {
                currentPath = System.getProperty("user.dir");
            }
		}
		
		JFileChooser chooser = new JFileChooser(currentPath);

		chooser.setFileFilter(new FileExtensionFilter("rps"));

		int rc = chooser.showOpenDialog(client.frame);

		if (rc == JFileChooser.APPROVE_OPTION)
		{
			selectedFile = chooser.getSelectedFile();

			if (selectedFile != null)
			{
				// If openFile throws, the lines below are skipped, so the cursor stays as a wait
				// cursor and no path is saved.
				client.setFrameCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				client.openFile(selectedFile);
                
				// The full file path is stored, not its folder; given a file, JFileChooser opens
				// in that file's parent directory.
				ApplicationConfig.setProperty("Parkettstudio.updatePath", selectedFile.toString());

				client.setFrameCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}		
    }
}
