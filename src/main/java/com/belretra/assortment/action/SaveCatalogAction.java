/*
 * Saves the catalog with prompts, then removes unused textures while a wait cursor is shown. The
 * action is enabled only while the undo history holds unsaved changes.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.AssortmentManager;
import com.belretra.assortment.DefaultAssortmentApp;

import java.awt.event.ActionEvent;

public class SaveCatalogAction extends AbstractMenuAction
{

    public SaveCatalogAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        AssortmentManager app = (AssortmentManager)AssortmentManager.instance;
        app.saveWithPrompts(true);
        // The wait cursor covers only the texture cleanup, not the save.
        app.showWaitCursor();
        app.removeUnusedTextures();
        app.showDefaultCursor();
    }

    /**
     * Enabled exactly when the undo history reports unsaved changes.
     */
    public void updateEnabled()
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        setEnabled(!app.undoManager.isSaved());
    }
}
