/*
 * Refreshes floor regions for each target of a void editor by building one UpdateFloorRegionAction
 * per target: from the Floor if the target is one, otherwise from a FloorRegion cast. The
 * sub-actions are created once on the first execute and reused on redo. Undo runs them backwards,
 * then the selection refreshes its representations.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.editor.VoidEditor;

public class ChangeParquetAction extends VoidEditorAction {

	public UpdateFloorRegionAction[] updates;

	public ChangeParquetAction(VoidEditor editor) {
		super(editor);
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		for (int i = updates.length - 1; i >= 0; i--) {
			UpdateFloorRegionAction update = updates[i];
			update.undo();
		}
		if (selection != null) {
			selection.updateRepresentations();
		}
		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		if (!isUndone()) {
			// updates matches targets by index; a target that is neither a Floor nor a FloorRegion
			// makes the cast fail.
			updates = new UpdateFloorRegionAction[targets.length];
			for (int i = 0; i < targets.length; i++) {
				RoomObject object = targets[i];
				if (object instanceof Floor) {
					updates[i] = new UpdateFloorRegionAction((Floor)object);
				} else {
					updates[i] = new UpdateFloorRegionAction((FloorRegion)object);
				}
			}
		}
		for (int i = 0; i < updates.length; i++) {
			// Every sub-action is passed false as its redo argument, even when this action is
			// being redone.
			updates[i].execute(false);
		}
		if (selection != null) {
			selection.updateRepresentations();
		}
		super.execute(redo);
		setUndone(false);
		return null;
	}
}
