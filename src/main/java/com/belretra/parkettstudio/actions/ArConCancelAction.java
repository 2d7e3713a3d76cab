/*
 * Ends the client's AR configuration by calling endArConfiguration(true). It is the counterpart of
 * ArConCommitAction, which passes false on the same client singleton.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

public class ArConCancelAction extends BaseAction
{
	public ArConCancelAction()
	{
		super("ArConCancelAction");
	}

	@Override
	public final void execute()
	{
		ParkettstudioClient ps = (ParkettstudioClient) B3DClient.client;
		ps.endArConfiguration(true);
	}
}
