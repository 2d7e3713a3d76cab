/*
 * Opens the server synchronization dialog over the application's main frame; the action has no
 * logic of its own beyond showing the dialog.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.dialog.SynchronizeServerDialog;

import java.awt.event.ActionEvent;

public class SynchronizeServerAction extends AbstractMenuAction
{

    public SynchronizeServerAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        SynchronizeServerDialog dialog = new SynchronizeServerDialog(app.frame);
        dialog.show();
    }
}
