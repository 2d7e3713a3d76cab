/*
 * Redoes the next edit in the application's undo history, then refreshes the focused table and the
 * menus. updateEnabled mirrors the history's canRedo state and its redo label.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.util.Log;

import java.awt.event.ActionEvent;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

public class RedoAction extends AbstractMenuAction
{

    public RedoAction(String id)
    {
        super(id);
        // Starts disabled until the undo history has something to redo.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            DefaultAssortmentApp app = DefaultAssortmentApp.instance;
            app.undoManager.redo();
            // Firing fireTableDataChanged repaints the focused table after the redone edit changes
            // its data.
            if(app.focusedTable != null)
                app.focusedTable.getAssortmentModel().fireTableDataChanged();
            app.updateMenuState();
        }
        catch(CannotRedoException cre)
        {
            Log.g(cre);
        }
    }

    public void updateEnabled()
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        UndoManager undoManager = app.undoManager;
        setEnabled(undoManager.canRedo());
        putValue("Name", undoManager.getRedoPresentationName());
    }
}
