/*
 * Asks the user for a name, saves the client's content as an XML file in the directory given at
 * construction, and refreshes the attached file list. Overwriting an existing file needs
 * confirmation; fileList must be assigned before execute runs.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

import esign.FileList;
import esign.FileNameDialogs;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public abstract class AbstractAddFileToListAction extends BaseAction
{
	static {
		// Set once at class load, so every constructor stores its directory under the same key.
		AbstractAddFileToListAction.directoryKey = "directory";
	}
	
	public AbstractAddFileToListAction(String key, String dir)
	{
		super(key);
		putValue(directoryKey, dir);
	}

	public FileList fileList;

	public static String directoryKey;
	

	@Override
	public final void execute()
	{
		String ctrlKey = (String) getValue(ACTION_KEY);
		String dir = (String) getValue(directoryKey);

		ParkettstudioClient ps = (ParkettstudioClient) B3DClient.client;

		String fileName = FileNameDialogs.askFileName(ps, ctrlKey);
		if (fileName == null)
		{
			return; //user cancelled
		}

		new File(dir).mkdirs();
		// For example, directory "plans" and name "kitchen" give plans/kitchen.xml.
		File file = new File(dir + File.separator + fileName + ".xml");

		if (file.exists())
		{
			String fmt = B3DClient.getString("Overwrite.text");
			Object[] args = {file.getName()};
			String msg = MessageFormat.format(fmt, args);
			String tit = B3DClient.getString("WARNING");

			int rc = JOptionPane.showOptionDialog(B3DClient.client.frame, msg, tit,
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
					new Object[] {B3DClient.getString("YES"), B3DClient.getString("NO")}, B3DClient.getString("YES"));

			// With custom options the dialog returns the button index, so "NO" (index 1) equals
			// NO_OPTION; closing gives CLOSED_OPTION.
			if (rc == JOptionPane.NO_OPTION || rc == JOptionPane.CLOSED_OPTION)
			{
				return; // cancelled
			}
		}

		boolean didSucceed = ps.saveFile(file);

		if (didSucceed)
		{
			ps.setCurrentFile(null);
			ps.updateTitle(file.getName());
		}

		// Runs whether or not the save succeeded.
		fileList.panel.refresh(true);
	}
}
