/*
 * Opens the export dialog over the application's main frame; the action has no logic of its own
 * and only shows the dialog.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.dialog.ExportDialog;

import java.awt.event.ActionEvent;

public class FileExportAction extends AbstractMenuAction
{

    public FileExportAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        ExportDialog dialog = new ExportDialog(app.frame);
        dialog.show();
    }
}
