/*
 * Makes inserting or deleting one table row undoable. With applyOnRedo true (the default), redo
 * puts the row back at index through putCell and undo calls removeRows(index, index), which fits
 * an insertion. With applyOnRedo false the two are swapped, which fits a deletion. The edit's name
 * is passed to the superclass.
 */
package com.belretra.assortment.undo;

import com.belretra.assortment.model.IAssortmentTableModel;
import com.belretra.assortment.model.TableRow;

import esign.NamedUndoEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RowUndoableEdit extends NamedUndoEdit {

    private IAssortmentTableModel model;
    private TableRow row;
    private int index;
    private boolean applyOnRedo;

    public RowUndoableEdit(IAssortmentTableModel model, TableRow row, int index, String name) {
        this(model, row, index, name, true);
    }

    public RowUndoableEdit(IAssortmentTableModel model, TableRow row, int index, String name, boolean applyOnRedo) {
        super(name);
        this.model = model;
        this.row = row;
        this.index = index;
        this.applyOnRedo = applyOnRedo;
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        this.applyState(this.applyOnRedo);
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        this.applyState(!this.applyOnRedo);
    }

    /**
     * The flag means "put the row in place" when true and "take it out" when false. Callers pass
     * applyOnRedo or its negation.
     */
    private void applyState(boolean redo) {
        if (redo) {
            model.putCell(row, index);
        } else {
            model.removeRows(index, index);
        }
    }
}
