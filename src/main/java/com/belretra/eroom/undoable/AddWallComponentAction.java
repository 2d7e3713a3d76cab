package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.Wall;
import com.belretra.eroom.WallComponent;
import com.belretra.util.AbstractUndoableAction;

/**
 * Undoable action for adding a wall component into the specified wall.
 */
public class AddWallComponentAction extends AbstractUndoableAction {

	public Wall wall;
	public WallComponent wallComponent;

	/**
	 * Creates a new add wall component action.
	 *
	 * @param wall the wall into which to add the wall component
	 * @param wallComponent the wall component to add
	 */
	public AddWallComponentAction(Wall wall, WallComponent wallComponent) {
		this.wall = wall;
		this.wallComponent = wallComponent;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return getString("AddWallComponentAction.undoDescription"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		EroomViewer viewer = wall.getRoom();
		if (viewer != null) {
			viewer.removeObject(wallComponent);
		} else {
			wall.remove(wallComponent);
		}
		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		isUndone();
		wall.add(wallComponent, wallComponent.getFrontShape().x);
		super.execute(redo);
		setUndone(false);
		return null;
	}
}
