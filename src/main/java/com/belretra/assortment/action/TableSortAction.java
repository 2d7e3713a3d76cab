/*
 * Opens the table sort dialog over the application's main frame; the action has no logic of its
 * own and only shows the dialog.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.dialog.TableSortDialog;

import java.awt.event.ActionEvent;

public class TableSortAction extends AbstractMenuAction
{

    public TableSortAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        TableSortDialog dialog = new TableSortDialog(app.frame);
        dialog.show();
    }
}
