/*
 * Adds a floor to a viewer as an undoable step: execute links the given wall to the floor and then
 * adds the floor to the viewer, while undo only removes the floor from the viewer again. The wall
 * link made in execute stays in place after undo.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.Floor;
import com.belretra.eroom.Wall;
import com.belretra.util.AbstractUndoableAction;

public class AddFloorAction extends AbstractUndoableAction {

	public EroomViewer viewer;
	public Floor floor;
	public Wall wall;

	public AddFloorAction(EroomViewer viewer, Floor floor, Wall wall) {
		this.viewer = viewer;
		this.floor = floor;
		this.wall = wall;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return getString("AddFloorAction.undoDescription"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		viewer.removeObject(floor);
		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		isUndone();
		// set floor - wall relationship
		wall.setFloor(floor);
		viewer.addObject(floor);
		super.execute(redo);
		setUndone(false);
		return null;
	}
}
