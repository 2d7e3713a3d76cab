/*
 * After a yes answer, retires the license file "license.exw" in the folder resolved by AppFolders
 * with 35. Any earlier "license.old" is deleted first so the rename target is free. The file is
 * then renamed to "license.old", and if it still exists afterwards it is deleted outright. A no
 * answer, or a missing license file, leaves everything unchanged.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.AppFolders;

import java.io.File;

import javax.swing.JOptionPane;

public class ChangeLicenseAction extends BaseAction
{
	public ChangeLicenseAction()
	{
		super("ChangeLicenseAction");
	}

	@Override
	public final void execute()
	{
		ParkettstudioClient client = (ParkettstudioClient) B3DClient.client;

		int rc = JOptionPane.showConfirmDialog(
			client.frame, 
			B3DClient.getString("ChangeLicenseAction.message"),
			B3DClient.getString("MESSAGE"),
			JOptionPane.YES_NO_OPTION, 
			JOptionPane.QUESTION_MESSAGE
			);
		
		if (rc == JOptionPane.YES_OPTION)
		{
			File f = new File(AppFolders.resolvePath(35, "license.exw"));
			
			if (f.exists())
			{
				File old = new File(AppFolders.resolvePath(35, "license.old"));
				
				if (old.exists())
				{
					old.delete();
				}
				
				// The rename result is ignored; the exists check below handles a failed rename.
				f.renameTo(old);

				if (f.exists())
				{
					f.delete();
				}
			}
		}
	}
}
