/*
 * Opens the export-properties dialog over the application's main frame; the action adds no logic
 * of its own and shows the dialog.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.dialog.ExportPropertiesDialog;

import java.awt.event.ActionEvent;

public class ExportPropertiesAction extends AbstractMenuAction
{

    public ExportPropertiesAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        ExportPropertiesDialog dialog = new ExportPropertiesDialog(app.frame);
        dialog.show();
    }
}
