/*
 * Toggles whether the 3D view is maximized, but only in construction mode. It then sets the
 * action's NAME to the label for the next toggle: the restore text while maximized, the maximize
 * text once restored.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;

import javax.swing.Action;

/**
 * Toggles the maximized state of the 3D view in construction mode.
 */
public class Maximize3DViewAction extends BaseAction
{
    public Maximize3DViewAction()
    {
        super("Maximize3DViewAction");
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.belretra.generic_client.actions.BaseAction#execute()
     */
    @Override
    public final void execute()
    {
        ParkettstudioClient client = (ParkettstudioClient) B3DClient.client;

        // Outside construction mode the action returns at once, leaving both the view and the
        // label unchanged.
        if (client.getMode() != "construction")
        {
            return;
        }

        boolean wasMaximized = client.view3D.isMaximized();
        client.view3D.setMaximized(!wasMaximized);

        String newText;
        
        // wasMaximized holds the state before the toggle, so true means the view was just restored
        // and the label goes back to the maximize text.
        if (wasMaximized)
        {
            newText = B3DClient.getString("Maximize3DViewAction.text");
        }
        else
        {
            newText = B3DClient.getString("Maximize3DViewAction.restore");
        }
        
        putValue(Action.NAME, newText);
    }
}
