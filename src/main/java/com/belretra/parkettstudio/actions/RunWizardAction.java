/*
 * Starts the client's wizard when the action with the key "WizardAction" runs, handing the work to
 * the running ParkettstudioClient.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

public class RunWizardAction extends BaseAction {
	
	public RunWizardAction() {
		super("WizardAction");
	}

	@Override
	public final void execute() {
		// The cast throws ClassCastException unless the shared B3DClient.instance is a
		// ParkettstudioClient.
		ParkettstudioClient c = (ParkettstudioClient) B3DClient.instance;
		c.runWizard();
	}
}
