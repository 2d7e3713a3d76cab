/*
 * Works like the Boolean editor action for floor regions, but also saves each region's manual
 * start point flag next to its old property value. applyValues records both values before setting
 * the new one, and undo restores both for each region in reverse order. Redo comes from the parent
 * and only sets the value. Every target must be a FloorRegion, or the casts fail.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.editor.BooleanEditor;

public class ChangeFloorRegionAutomaticAlignmentAction extends BooleanEditorAction {

	/**
	 * Matches oldValues by index.
	 */
	public boolean[] oldManualStartPoints;

	public ChangeFloorRegionAutomaticAlignmentAction(BooleanEditor editor, Boolean booleanValue) {
		super(editor, booleanValue);
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		Boolean values[] = new Boolean[1];
		for (int i = objects.length - 1; i >= 0; i--) {
			RoomObject object = objects[i];
			values[0] = new Boolean(oldValues[i].booleanValue());
			setMethod.invoke(object, values);
			((FloorRegion)object).setManualStartPoint(oldManualStartPoints[i]);
		}

		if (multiSelection != null) {
			multiSelection.updateRepresentations();
		} else {
			objects[0].updateRepresentations();
		}
		setUndone(true);
		return null;
	}

	@Override
	public final void applyValues() throws Exception {
		Boolean value = new Boolean(this.value.booleanValue());
		Boolean values[] = new Boolean[] {value};

		oldValues = new Boolean[objects.length];
		oldManualStartPoints = new boolean[objects.length];
		for (int i = 0; i < objects.length; i++) {
			RoomObject object = objects[i];
			Boolean oldValue = (Boolean)getMethod.invoke(object, (Object[])null);
			oldValues[i] = oldValue;
			oldManualStartPoints[i] = ((FloorRegion)object).getManualStartPoint();

			setMethod.invoke(object, values);
		}
	}

}
