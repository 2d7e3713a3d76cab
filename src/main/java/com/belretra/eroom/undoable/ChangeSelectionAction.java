/*
 * Records a change of the viewer's selected objects so it can be undone and redone. The selection
 * before the change is read in the constructor, so the action must be built before the selection
 * is altered.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.RoomObject;
import com.belretra.util.AbstractUndoableAction;

public class ChangeSelectionAction extends AbstractUndoableAction {
	
	public RoomObject[] newSelection;
	public RoomObject[] previousSelection;

	public EroomViewer viewer;

	public ChangeSelectionAction(EroomViewer viewer) {
		this(viewer, null);
	}
	
	public ChangeSelectionAction(EroomViewer viewer, RoomObject[] newSelection) {
		this.viewer = viewer;
		this.newSelection = newSelection;

		this.previousSelection = this.viewer.getSelectedObjectsList();
	}

	@Override
	public String getDescription() {
		return getString("ChangeSelectionAction.undoDescription");
	}

	@Override
	public Object undo() throws Exception {
		viewer.setSelectedObjectsList(previousSelection, true);
		setUndone(true);
		return null;
	}
	
	@Override
	public Object execute(boolean first) throws Exception {
		// When no new selection was given, the first execute adopts whatever the viewer now
		// selects and does not set it again; a redo always applies newSelection.
		boolean doAssection = true;
		if (!isUndone()) {
			if (newSelection == null) {
				this.newSelection = viewer.getSelectedObjectsList();
				doAssection = false;
			}
		}
		if (doAssection) {
			viewer.setSelectedObjectsList(newSelection, true);
		}
		super.execute(first);
		setUndone(false);
		return null;
	}
}
