/*
 * Base for actions that open an XmlFileDialog on a directory and then refresh a file list. Each
 * subclass passes its action key and directory, and the directory is stored under the shared
 * directoryKey. execute reads both values back, builds the dialog on the client frame, and
 * refreshes fileList's panel. fileList must be assigned before execute runs.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.AbstractB3DClient;
import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

import esign.FileList;
import esign.XmlFileDialog;

public abstract class AbstractEditFileListAction extends BaseAction
{
	static {
		// Set in the static initializer so the key exists before any constructor calls putValue
		// with it.
		AbstractEditFileListAction.directoryKey = "directory";
	}
	
	public AbstractEditFileListAction(String key, String dir)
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

		AbstractB3DClient client = (ParkettstudioClient) B3DClient.client;

		// The dialog is built only for what its constructor does; the reference is never read.
		@SuppressWarnings("unused")
		XmlFileDialog dialog = new XmlFileDialog(client.frame, ctrlKey, dir);

		// Passing true to refresh happens after the dialog constructor returns.
		fileList.panel.refresh(true);
	}
}
