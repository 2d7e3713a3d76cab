/*
 * Opens a help document whose file name comes from the resource key built from this action's id
 * plus ".file". An IOException is only logged, so the user sees no error.
 */
package com.belretra.assortment.action;

import com.belretra.util.Log;
import com.belretra.util.Utilities;

import java.awt.event.ActionEvent;
import java.io.IOException;

public class HelpAction extends AbstractMenuAction
{

    public HelpAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        String file = getString(getId() + ".file");
        try
        {
            Utilities.openDocument(file);
        }
        catch(IOException ioe)
        {
            Log.d(ioe);
        }
    }
}
