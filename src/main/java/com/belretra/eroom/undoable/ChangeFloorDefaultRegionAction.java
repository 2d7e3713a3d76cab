/*
 * Resets each target floor to a default region: every existing region is deleted through a
 * DeleteFloorRegionAction, and then setDefaultRegion is called. On the first execute this work
 * runs between begin and end of an UndoableActionGroup. Undo and redo then call that group instead
 * of repeating the work. The targets and selection come from VoidEditorAction.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.editor.VoidEditor;
import com.belretra.util.UndoableActionGroup;

import java.util.Enumeration;
import java.util.Vector;

public class ChangeFloorDefaultRegionAction extends VoidEditorAction {

	public UndoableActionGroup group;

	public ChangeFloorDefaultRegionAction(VoidEditor editor) {
		super(editor);
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		group.undo();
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
			group = new UndoableActionGroup(""); //$NON-NLS-1$
			group.begin();
			for (int i = 0; i < targets.length; i++) {
				Floor floor = (Floor)targets[i];
				// The region list is copied because the deletions change the floor's own list
				// while it is being walked.
				Vector regions = new Vector(floor.getFloorRegions());
				for (Enumeration e = regions.elements(); e.hasMoreElements();) {
					FloorRegion floorRegion = (FloorRegion)e.nextElement();
					DeleteFloorRegionAction deleteFloorRegion = new DeleteFloorRegionAction(floorRegion);
					deleteFloorRegion.execute(true);
				}

				floor.setDefaultRegion();
			}
			group.end();
		} else {
			// On redo the recorded group is executed instead of building new delete actions.
			group.execute(false);
		}
		
		if (selection != null) {
			selection.updateRepresentations();
		}
		super.execute(redo);
		setUndone(false);
		return null;
	}
}
