/*
 * Delete action that forwards to its bound target, starting disabled until one is set.
 */
package com.belretra.generic_client.actions;

/**
 * A retargetable delete action.
 */
public class DeleteRetargetAction extends RetargetAction
{
    public DeleteRetargetAction()
    {
        // No default name is passed, so Action.NAME is left unset here.
        super("DeleteAction");
    }
}
