/*
 * Opens the search dialog over the main frame with its flag set to true; the action only shows the
 * dialog.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.dialog.SearchReplaceDialog;

import java.awt.event.ActionEvent;

public class ReplaceAction extends AbstractMenuAction
{

    public ReplaceAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        SearchReplaceDialog dialog = new SearchReplaceDialog(app.frame, true);
        dialog.show();
    }
}
