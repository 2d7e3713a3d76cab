/*
 * Undo entry that forwards both `execute` and `actionPerformed` only when a target is set and
 * enabled. Otherwise it silently does nothing, and it shows the target's undo label and icon.
 */
package com.belretra.generic_client.actions;

import java.awt.event.ActionEvent;

/**
 * A retargetable undo action.
 */
public class UndoRetargetAction extends LabelRetargetAction
{
    public UndoRetargetAction()
    {
        super("UndoAction");
    }

    @Override
    public final void execute()
    {
        if (target != null && target.isEnabled())
        {
            super.execute();
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        if (target != null && target.isEnabled())
        {
            super.actionPerformed(ae);
        }
    }
}
