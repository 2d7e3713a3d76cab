/*
 * Reloads the catalog after cancelling any edit in progress. If the undo history is not saved, it
 * first asks the user to confirm with Yes/No buttons. After calling saveCatalog with true, it
 * clears the undo history and refreshes the menus.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.AssortmentManager;
import com.belretra.assortment.DefaultAssortmentApp;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ReloadCatalogAction extends AbstractMenuAction
{

    public ReloadCatalogAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        AssortmentManager app = (AssortmentManager)DefaultAssortmentApp.instance;
        app.cancelEditing();
        if(!app.undoManager.isSaved())
        {
            int result = JOptionPane.showOptionDialog(app.frame, getString(getId() + ".continue.confirmation"), getString("WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] {
                getString("YES"), getString("NO")
            }, getString("YES"));
            // Index 0 is the first option, Yes. No, or closing the dialog (-1), aborts the reload.
            if(result != 0)
                return;
        }
        app.saveCatalog(true);
        // The history is cleared so undo cannot reach edits made before the reload.
        app.undoManager.discardAllEdits();
        app.updateMenuState();
    }
}
