/*
 * Saves through the delegate when runDelegate reports true, and otherwise falls back to the
 * running ParkettstudioClient's own save.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.DelegatableBaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

public class SaveAction extends DelegatableBaseAction {
	
	public SaveAction() {
		super("SaveAction");
	}

	@Override
	public final void execute() {
		// The client save runs only when runDelegate returns false, so a delegate that reports
		// true replaces it.
		if (!runDelegate()) {
			// The cast needs B3DClient.instance to be a ParkettstudioClient, or it throws
			// ClassCastException.
			ParkettstudioClient c = (ParkettstudioClient) B3DClient.instance;
			c.save();
		}
	}
}
