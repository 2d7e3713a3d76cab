/*
 * Closes the application by calling the client's `exit` method, using the "CloseAction" resources
 * for its text.
 */
package com.belretra.generic_client.actions;

import com.belretra.generic_client.B3DClient;

/**
 * Standard Quit / Close action.
 */
public class ExitAction extends BaseAction 
{
    public ExitAction() 
    {
        super( "CloseAction" );
    }

    @Override
    public final void execute() 
    {
        B3DClient client = B3DClient.client;
        client.exit();
    }
}
