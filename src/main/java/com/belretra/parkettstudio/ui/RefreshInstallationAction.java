/*
 * Discards the saved installation of the current gallery and recalculates it. The installation
 * file and its companion render file are deleted before gallery.refreshInstallation() runs.
 * Nothing happens when no gallery is open.
 */
package com.belretra.parkettstudio.ui;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

import java.io.File;

import javax.swing.Action;

public class RefreshInstallationAction extends BaseAction {
	/**
	 * Key, display name and icon are set one by one here rather than through a key passed to the
	 * super constructor.
	 */
	public RefreshInstallationAction() {
		setKey("RefreshInstallationAction");
		putValue(Action.NAME, B3DClient.getString("CommandPanel.Update_Floor_Regions"));
		putValue(Action.SMALL_ICON, B3DClient.instance.getIcon("media/update_floor_regions.gif"));
	}

	@Override
	public final void execute() {
		ParkettstudioClient client = (ParkettstudioClient) B3DClient.instance;
		Gallery gallery = client.gallery;
		if (gallery == null) {
			return;
		}

		File installationFile = gallery.getInstallationFile();
		// With no installation file there is nothing to delete, but the refresh still runs.
		if (installationFile != null) {
			// delete old installation information
			installationFile.delete();

			File companionFile = Gallery.getRenderFile(installationFile);
			if (companionFile != null) {
				companionFile.delete();
			}
		}

		// recalculate installation
		gallery.refreshInstallation();
	}
}
