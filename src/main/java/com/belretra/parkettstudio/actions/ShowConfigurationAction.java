/*
 * Opens the assortment ConfigurationDialog over the main frame of the running ParkettstudioClient
 * when the action with the key "ConfigurationAction" runs.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.assortment.dialog.ConfigurationDialog;
import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

public class ShowConfigurationAction extends BaseAction {
	
	public ShowConfigurationAction() {
		super("ConfigurationAction");
	}

	@Override
	public final void execute() {
		ParkettstudioClient c = (ParkettstudioClient) B3DClient.instance;
		// The client's frame is the owner window, so the dialog appears over the main application
		// window.
		ConfigurationDialog.open(c.frame);
	}
}
