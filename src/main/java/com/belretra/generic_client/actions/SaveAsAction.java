/*
 * Triggers the client's save-as routine, with its text taken from the "SaveAsAction" resources.
 */
package com.belretra.generic_client.actions;

import com.belretra.generic_client.B3DClient;

public class SaveAsAction extends BaseAction
{
    public SaveAsAction()
    {
        super("SaveAsAction");
    }

    @Override
    public final void execute()
    {
        B3DClient client = B3DClient.client;
        client.saveAs();
    }
}
