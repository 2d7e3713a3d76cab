/*
 * Calls the client's exportToVrml only when runDelegate returns false. The constructor sets the
 * inherited keepLabel flag to true.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.DelegatableBaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

public class ExportToVRMLAction extends DelegatableBaseAction
{
	public ExportToVRMLAction()
	{
		super("ExportAction");
		
		keepLabel = true;
	}
	
    @Override
    public final void execute()
    {
		if (!runDelegate())
		{
			ParkettstudioClient ps = (ParkettstudioClient) B3DClient.client;
			ps.exportToVrml();
		}
    }
}
