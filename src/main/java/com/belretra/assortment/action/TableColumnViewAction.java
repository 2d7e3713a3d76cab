/*
 * Opens the table column view dialog over the application's main frame; the action has no logic of
 * its own and only shows the dialog.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.dialog.TableColumnViewDialog;

import java.awt.event.ActionEvent;

public class TableColumnViewAction extends AbstractMenuAction
{

    public TableColumnViewAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        TableColumnViewDialog dialog = new TableColumnViewDialog(app.frame);
        dialog.show();
    }
}
