/*
 * Ends the client's AR configuration by calling endArConfiguration(false). It is the counterpart
 * of ArConCancelAction, which passes true on the same client singleton.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

public class ArConCommitAction extends BaseAction
{
	public ArConCommitAction()
	{
		super("ArConCommitAction");
	}

	@Override
	public final void execute()
	{
		ParkettstudioClient ps = (ParkettstudioClient) B3DClient.client;
		ps.endArConfiguration(false);
	}
}
