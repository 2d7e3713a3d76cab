/*
 * Open command that first offers the request to a delegate and calls the client's file-open
 * routine only when `runDelegate` returns false.
 */
package com.belretra.generic_client.actions;

import com.belretra.generic_client.B3DClient;

public class OpenAction extends DelegatableBaseAction
{
    public OpenAction()
    {
        super("OpenAction");
    }

    @Override
    public final void execute()
    {
        if (!runDelegate())
        {
            B3DClient client = B3DClient.client;
            client.openFile();
        }
    }
}
