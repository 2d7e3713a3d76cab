/*
 * Opens the table filter dialog over the application's main frame; the action has no logic of its
 * own and only shows the dialog.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.dialog.TableFilterDialog;

import java.awt.event.ActionEvent;

public class TableFilterAction extends AbstractMenuAction
{

    public TableFilterAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        TableFilterDialog dialog = new TableFilterDialog(app.frame);
        dialog.show();
    }
}
