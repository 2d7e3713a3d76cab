/*
 * Records a wall component's front shape before and after a reshape so Swing's undo manager can
 * restore either one. Callers run beginEdit before changing the component and endEdit after it,
 * then may use changed to skip a no-op. undo and redo apply the stored rectangle through
 * setBounds. addEdit folds a later reshape of the same component into this edit, keeping the first
 * beforeShape and taking the newer afterShape.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.WallComponent;

import esign.DoubleRectangle;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * An UndoableEdit for WallComponent objects.
 *
 */
public class ReshapeWallComponentUndoableEdit
    extends AbstractUndoableEdit
{
    public WallComponent component;
    public DoubleRectangle beforeShape;
    public DoubleRectangle afterShape;

    /**
     * Construct a ReshapeWallComponentUndoableEdit.
     *
     * @param component the wall component being reshaped
     */
    public ReshapeWallComponentUndoableEdit(WallComponent component)
    {
	this.component = component;
    }

    public void beginEdit() {
	DoubleRectangle r = component.getFrontShape();
	// A new rectangle is built from the coordinates, so the snapshot does not share r with the
	// component.
	beforeShape = new DoubleRectangle(r.x, r.y, r.width, r.height);
    }

    public void endEdit() {
	DoubleRectangle r = component.getFrontShape();
	afterShape = new DoubleRectangle(r.x, r.y, r.width, r.height);
    }

    /**
     * Whether or not the front shape of the component was changed.
     */
    public boolean changed() {
	// Needs both beginEdit and endEdit to have run. Each coordinate counts as unchanged if it
	// moved by less than 0.001; x going from 10.0 to 10.0005 is unchanged, but 10.0 to 10.002 is
	// changed.
	if (nearlyEqual(beforeShape.x, afterShape.x)
	    && nearlyEqual(beforeShape.y, afterShape.y)
	    && nearlyEqual(beforeShape.width, afterShape.width)
	    && nearlyEqual(beforeShape.height, afterShape.height))
	{
	    return false;
	}
	else {
	    return true;
	}
    }

    public static boolean nearlyEqual(double d1, double d2) {
	if (Math.abs(d1 - d2) < 0.001) {
	    return true;
	}
	return false;
    }

    @Override
    public void undo() throws CannotUndoException {
	super.undo();
	component.setBounds(beforeShape);
    }

    @Override
    public void redo() throws CannotRedoException {
	super.redo();
	component.setBounds(afterShape);
    }

    @Override
    public boolean addEdit(UndoableEdit edit) {
	if (edit instanceof ReshapeWallComponentUndoableEdit) {
	    ReshapeWallComponentUndoableEdit reshapeEdit =
		(ReshapeWallComponentUndoableEdit)edit;
	    // The match is by identity, so only edits on the very same component merge; returning
	    // false leaves the other edit to be added on its own.
	    if (this.component == reshapeEdit.component) {
		this.afterShape = reshapeEdit.afterShape;
		return true;
	    }
	}
	return false;
    }
}
