/*
 * Creates a new texture for the selected cell of the focused table and adds it to the texture
 * database. Its properties are prefilled from the selected row, using the columns listed as
 * dependencies of the selected column. Its id is the row's article number when that id is free,
 * otherwise a generated one. Only after the user accepts EditTextureDialog and the database
 * accepts the texture is the cell set to it, inside one undo group.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.TextureTree;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.dialog.EditTextureDialog;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.ColumnDependence;

import esign.UndoHistory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AddTextureAction extends AbstractMenuAction {

    public AddTextureAction(String key) {
        super(key);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        final DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        final AbstractAssortmentTable table = app.focusedTable;
        if (table != null) {
            final AssortmentTableModel tableModel = table.getAssortmentModel();
            final int selectedColumn = table.getSelectedColumn();
            final int selectedRow = table.getSelectedRow();
            // Without both a selected row and a selected column, nothing happens.
            if (selectedColumn == -1 || selectedRow == -1) {
                return;
            }

            // The view column is converted to a model index because the dependencies and
            // setValueAt address the model.
            final int col = table.convertColumnIndexToModel(selectedColumn);
            final ArrayList dependencies = tableModel.getTableColumn(col).dependencies;
            final Texture texture = new Texture();
            final HashMap properties = texture.properties;
            for (int i = 0; i < dependencies.size(); i++) {
                final ColumnDependence dependency = (ColumnDependence) dependencies.get(i);
                final String column = dependency.column;
                // Each dependency column's value in the selected row is converted by
                // TextureTree.toPropertyValue and stored under that column's name.
                properties.put(column, TextureTree.toPropertyValue(column, tableModel.getValueAt(selectedRow, tableModel.getColumnIndex(column))));
            }

            final TextureDatabase database = TextureDatabase.getInstance();

            String id = null;
            int artikelnummerColumn = tableModel.getColumnIndex("Artikelnummer");
            // Without an "Artikelnummer" column, the first default column serves as the id source.
            if (artikelnummerColumn == -1) {
                artikelnummerColumn = AssortmentTableModel.getDefaultColumns()[0];
            }
            final Object artikelnummerObject = tableModel.getValueAt(selectedRow, artikelnummerColumn);
            if (artikelnummerObject != null) {
                id = artikelnummerObject.toString();
                // An id already present in the database is dropped so that assignNewId picks a
                // fresh one; a null cell value takes the same path.
                if (database.getTexture(id) != null) {
                    id = null;
                }
            }
            if (id != null) {
                texture.setId(id);
            }
            else {
                database.assignNewId(texture);
            }

            final EditTextureDialog dialog = new EditTextureDialog(app.frame, texture, table.getAssortmentModel());
            dialog.show();

            // If the dialog is cancelled or addTexture returns false, nothing changes and no undo
            // entry is made.
            if (dialog.accepted && database.addTexture(texture)) {
                final UndoHistory undoManager = app.undoManager;
                undoManager.beginEdit();
                tableModel.setValueAt(texture, selectedRow, col);
                // The posted edit covers only the database: undo removes the texture and redo adds
                // it back, using the references it keeps to both.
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
                        savedDatabase.removeTexture(savedTexture);
                    }
                    @Override
                    public void redo() throws CannotRedoException {
                        super.redo();
                        savedDatabase.addTexture(savedTexture);
                    }
                });
                undoManager.setPresentationName(getString(getId() + ".undo.text"));
            }
        }
    }
}
