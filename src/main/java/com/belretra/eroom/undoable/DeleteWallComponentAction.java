/*
 * Undoable removal of a wall component. The first execute records its viewer and wall, every
 * execute removes it from the viewer, and undo adds it back to the recorded wall at the x of its
 * front shape.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.Wall;
import com.belretra.eroom.WallComponent;

public class DeleteWallComponentAction extends DeleteObjectAction {

	public WallComponent wallComponent;
	public Wall wall;
	public EroomViewer viewer;

	public DeleteWallComponentAction(WallComponent comp) {
		this.wallComponent = comp;
	}
	
	@Override
	public String getDescription() {
		return getString("DeleteWallComponentAction.undoDescription");
	}

	@Override
	public Object undo() throws Exception {
		wall.add(wallComponent, wallComponent.getFrontShape().x);
		setUndone(true);
		return null;
	}

	@Override
	public Object execute(boolean first) throws Exception {
		if (!isUndone()) {
			viewer = wallComponent.getRoom();
			// Captured before the removal; redos reuse these values.
			wall = wallComponent.getWall();
		}
		viewer.removeObject(wallComponent);
		super.execute(first);
		setUndone(false);
		return null;
	}
}
