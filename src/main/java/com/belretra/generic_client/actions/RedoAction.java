/*
 * Redoes the last edit through the client's undo manager and then refreshes the client state. It
 * starts disabled, so it only beeps until the client enables it.
 */
package com.belretra.generic_client.actions;

import com.belretra.generic_client.B3DClient;

/**
 * Standard redo action.
 */
public class RedoAction extends BaseAction
{
    public RedoAction()
    {
        super("RedoAction");
        setEnabled(false);
    }

    @Override
    public final void execute()
    {
        B3DClient client = B3DClient.client;
        client.getUndoManager().redo();
        client.updateState();
    }
}
