/*
 * Removes the texture in the selected cell of the focused table from the texture database and
 * clears every cell of that model column that holds it. removeTexture can also be called directly
 * with a model column index. The cell changes and an edit that restores the database entry are
 * grouped under one undo name.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.model.AssortmentTableModel;

import esign.UndoHistory;

import java.awt.event.ActionEvent;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DeleteTextureAction extends AbstractMenuAction {

    public DeleteTextureAction(String key) {
        super(key);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        final DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        final AbstractAssortmentTable table = app.focusedTable;
        if (table != null) {
            final int selectedColumn = table.getSelectedColumn();
            final int selectedRow = table.getSelectedRow();
            if (selectedColumn == -1 || selectedRow == -1) {
                return;
            }

            final int col = table.convertColumnIndexToModel(selectedColumn);
            // The texture is read using view indices, while removeTexture receives the model
            // column.
            final Texture texture = (Texture)table.getValueAt(selectedRow, selectedColumn);
            removeTexture(texture, table, col);
        }
    }

    public final void removeTexture(Texture texture, AbstractAssortmentTable table, int col) {
        final DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        final TextureDatabase database = TextureDatabase.getInstance();
        // When the database does not remove the texture, no cell changes and no undo entry is
        // made.
        if (database.removeTexture(texture)) {
            final UndoHistory undoManager = app.undoManager;
            undoManager.beginEdit();

            final Texture epsilon = AbstractAssortmentTable.emptyTexture;
            final AssortmentTableModel model = table.getAssortmentModel();
            // Each row whose value equals the texture gets the shared emptyTexture, so every use
            // of the deleted texture in that column is cleared, not only the selected cell.
            for (int row = 0; row < model.getRowCount(); row++) {
                if (texture.equals(model.getValueAt(row, col))) {
                    model.setValueAt(epsilon, row, col);
                }
            }

            // Undo adds the texture back to the database and redo removes it again, using the
            // references this edit keeps to both.
            undoManager.postEdit(new AbstractUndoableEdit() {
                public TextureDatabase savedDatabase;
                public Texture savedTexture;
                {
                    savedTexture = texture;
                    savedDatabase = database;
                }
                @Override
                public void undo() throws CannotUndoException {
                    super.undo();
                    savedDatabase.addTexture(savedTexture);
                }
                @Override
                public void redo() throws CannotRedoException {
                    super.redo();
                    savedDatabase.removeTexture(savedTexture);
                }
            });
            undoManager.setPresentationName(getString(getId() + ".undo.text"));
        }
    }
}
