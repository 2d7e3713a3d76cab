/*
 * Records one keyed value of a TableCell so it can be undone and redone. The constructor captures
 * the old value. The caller must call end() after the change so the new value is captured; until
 * then newValue is null and redo would write null. undo and redo write the stored value back
 * through setValue with the refresh flag.
 */
package com.belretra.assortment.undo;

import com.belretra.assortment.model.TableCell;

import esign.NamedUndoEdit;

import javax.swing.undo.UndoableEdit;

public class CellUndoableEdit extends NamedUndoEdit {

    private TableCell cell;
    private String key;
    private Object oldValue;
    private Object newValue;
    private boolean refresh = false;

    public CellUndoableEdit(TableCell cell, String key) {
        super(null);
        this.initialize(cell, key, false);
    }

    public CellUndoableEdit(TableCell cell, String key, boolean doRefresh) {
        super(null);
        this.initialize(cell, key, doRefresh);
    }

    public final void initialize(TableCell cell, String key, boolean doRefresh) {
        this.cell = cell;
        this.key = key;
        this.oldValue = cell.getValue(key);
        this.newValue = null;
        this.refresh = doRefresh;
    }

    public final void end() {
        this.newValue = cell.getValue(key);
    }

    @Override
    public void undo() {
        super.undo();
        cell.setValue(key, oldValue, refresh);
    }

    @Override
    public void redo() {
        super.redo();
        cell.setValue(key, newValue, refresh);
    }

    @Override
    public boolean addEdit(UndoableEdit anEdit) {
        // Only an edit of exactly this class merges, not a subclass. When it targets the same cell
        // instance and an equal key, it is absorbed: this edit keeps its original old value and
        // takes the later new value, so a run of edits undoes in one step.
        if (anEdit.getClass() == this.getClass()) {
            CellUndoableEdit edit = (CellUndoableEdit) anEdit;
            if (this.cell == edit.cell
                    && this.key.equals(edit.key)) {
                this.newValue = edit.newValue;
                return true;
            }
        }
        return false;
    }
}
