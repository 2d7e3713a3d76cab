/*
 * Swing undoable edit that swaps one Bar of a floor region for another through exchangeBar.
 * barCopy keeps a copy of the old bar made at construction, so undo can perform the reverse
 * exchange. Whether each bar was in the region is sampled once in the constructor, and those flags
 * decide whether undo and redo add a bar first.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.Bar;
import com.belretra.eroom.FloorRegion;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class FloorRegionExchangeElementUndoableEdit extends AbstractUndoableEdit {
	
	public FloorRegion floorRegion;
	public Bar newBar;
	public Bar oldBar;
	public Bar barCopy;
	public boolean newBarAbsent;
	public boolean oldBarPresent;

	public FloorRegionExchangeElementUndoableEdit(FloorRegion floorRegion, Bar newBar, Bar oldBar) {
		super();
		this.floorRegion = floorRegion;
		this.newBar = newBar;
		this.oldBar = oldBar;
		this.newBarAbsent = !this.floorRegion.containsBar(newBar);
		this.oldBarPresent = this.floorRegion.containsBar(oldBar);
		this.barCopy = new Bar(oldBar);
	}
	
	/**
	 * Replaces oldBar with a copy that has a new item number.
	 * 
	 * @param floorRegion
	 * @param oldBar 
	 * @param newItemNumber
	 */
	public FloorRegionExchangeElementUndoableEdit(FloorRegion floorRegion, Bar oldBar, String newItemNumber) {
		super();
		this.floorRegion = floorRegion;
		this.newBar = new Bar(oldBar);
		this.newBar.setItemnumber(newItemNumber);
		this.oldBar = oldBar;
		// newBarAbsent is forced to false here, so redo always adds newBar to the region before
		// exchanging.
		this.newBarAbsent = false;
		this.oldBarPresent = this.floorRegion.containsBar(oldBar);
		this.barCopy = new Bar(oldBar);
	}

	/*
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	@Override
	public void undo() throws CannotUndoException {
		// super.undo() throws CannotUndoException when the edit cannot be undone, before the
		// region is touched.
		super.undo();
		if (oldBarPresent) {
			floorRegion.add(barCopy);
		}
		floorRegion.exchangeBar(barCopy, oldBar);
		floorRegion.remove(barCopy);
	}

	/*
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		if (!newBarAbsent) {
			floorRegion.add(newBar);
		}
		floorRegion.exchangeBar(newBar, oldBar);
		floorRegion.remove(newBar);
	}
}
