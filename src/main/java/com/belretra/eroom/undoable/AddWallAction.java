package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.Wall;
import com.belretra.util.AbstractUndoableAction;

/**
 * Undoable action for adding a wall into the viewer.
 */
public class AddWallAction extends AbstractUndoableAction {

	public EroomViewer viewer;
	public Wall wall;

	/**
	 * Creates new add wall action with the specified parameters.
	 * 
	 * @param viewer the viewer into whose hierarchy the wall will be added
	 * @param wall the wall to add
	 */
	public AddWallAction(EroomViewer viewer, Wall wall) {
		this.viewer = viewer;
		this.wall = wall;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return getString("AddWallAction.undoDescription"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		viewer.removeObject(wall);
		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		isUndone();
		viewer.addObject(wall);
		super.execute(redo);
		setUndone(false);
		return null;
	}
}
