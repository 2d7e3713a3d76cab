package com.belretra.generic_client.actions;

/**
 * A retargetable redo action.
 */
public class RedoRetargetAction extends LabelRetargetAction
{
    public RedoRetargetAction()
    {
        super("RedoAction");
    }
}
