/*
 * Edits the texture in the focused table's selected cell through a dialog and records the change
 * as one undoable step. If no table has focus or no cell is selected, it does nothing and opens no
 * undo group. A local undo class clones the texture before the dialog and again after it is
 * accepted. Undo or redo then copies one clone back into the same texture object and pushes it to
 * the texture database. The edit is posted only when the dialog was accepted and the clones
 * differ; otherwise the open undo group is cancelled.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.dialog.EditTextureDialog;

import esign.UndoHistory;

import java.awt.event.ActionEvent;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class EditTextureAction extends AbstractMenuAction
{

    public EditTextureAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        final UndoHistory undoManager = app.undoManager;
        final TextureDatabase textureDatabase = TextureDatabase.getInstance();
        AbstractAssortmentTable table;
        if((table = app.focusedTable) != null)
        {
            int selectedColumn = table.getSelectedColumn();
            int selectedRow = table.getSelectedRow();
            // getSelected* returns -1 when nothing is selected; both must be set before the cell
            // is read.
            if(selectedColumn != -1 && selectedRow != -1)
            {
                // The selected cell is cast to Texture, so this action assumes the focused cell
                // holds one.
                final Texture selectedTexture = (Texture)table.getValueAt(selectedRow, selectedColumn);
                undoManager.beginEdit();
                class TextureUndoAction extends AbstractUndoableEdit
                {
                    public Texture texture;
                    public Texture startCopy;
                    public Texture endCopy;
                    public TextureDatabase database;

                    {
                        database = textureDatabase;
                        texture = selectedTexture;
                    }
                    public final void beginEdit()
                    {
                        startCopy = (Texture)texture.clone();
                    }

                    public final void endEdit()
                    {
                        endCopy = (Texture)texture.clone();
                    }

                    public final boolean changed()
                    {
                        // Compares the two clones, not the live texture, so endEdit must run
                        // first.
                        return !startCopy.sameAs(endCopy);
                    }

                    public void undo()
                        throws CannotUndoException
                    {
                        super.undo();
                        // Restores values into the same object rather than swapping in the clone,
                        // so the table keeps pointing at the instance it already holds; the
                        // database is then updated to match.
                        startCopy.copyTo(texture);
                        database.updateTexture(texture);
                    }

                    public void redo()
                        throws CannotRedoException
                    {
                        super.redo();
                        endCopy.copyTo(texture);
                        database.updateTexture(texture);
                    }

                    public void die()
                    {
                        texture = null;
                        startCopy = null;
                        endCopy = null;
                        database = null;
                    }
                }
                TextureUndoAction undoAction = new TextureUndoAction();
                undoAction.beginEdit();
                EditTextureDialog dialog = new EditTextureDialog(app.frame, selectedTexture, table.getAssortmentModel());
                dialog.show();
                // Starts false, so a dismissed dialog never posts and never takes an end snapshot.
                boolean postEdit = false;
                if(dialog.accepted)
                {
                    undoAction.endEdit();
                    postEdit = undoAction.changed();
                }
                if(postEdit)
                {
                    // The database is written only for a real change, before the step is posted.
                    textureDatabase.updateTexture(selectedTexture);
                    undoManager.postEdit(undoAction);
                    undoManager.endEdit(getString(getId() + ".undo.text"));
                } else
                {
                    undoManager.cancelEdit();
                }
            }
        }
    }
}
