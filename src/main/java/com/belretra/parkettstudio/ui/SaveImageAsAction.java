/*
 * Passes a save request for the current gallery image to Gallery.saveImageAs, and does nothing
 * when there is no gallery or no image.
 */
package com.belretra.parkettstudio.ui;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

public class SaveImageAsAction extends BaseAction {
	public SaveImageAsAction() {
		super("Gallery.SaveImageAsAction");
	}

	@Override
	public final void execute() {
		ParkettstudioClient client = (ParkettstudioClient) B3DClient.instance;
		Gallery gallery = client.gallery;
		if (gallery == null) {
			return;
		}

		if (gallery.imagePanel.image != null) {
			gallery.saveImageAs();
		}
	}
}
