/*
 * Undoable change of a wall's selected point: the first execute saves the current point in
 * oldPoint before setting newPoint, and undo writes oldPoint back.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.Wall;
import com.belretra.util.AbstractUndoableAction;

public class ChangeWallSelectedPointAction extends AbstractUndoableAction {

	public Wall wall;
	public int newPoint;
	public int oldPoint;

	public ChangeWallSelectedPointAction(Wall wall, int newChoiceValue) {
		super();
		this.wall = wall;
		this.newPoint = newChoiceValue;
	}

	@Override
	public String getDescription() {
		return getString("ChangeWallSelectedPointAction.undoDescription");
	}

	@Override
	public Object undo() throws Exception {
		wall.setSelectedPoint(oldPoint);
		setUndone(true);
		return null;
	}
	
	@Override
	public Object execute(boolean first) throws Exception {
		// Only the first run records oldPoint; on a redo the value saved from before the change is
		// kept.
		if (!isUndone()) {
			oldPoint = wall.getSelectedPoint();
		}
		wall.setSelectedPoint(newPoint);
		super.execute(first);
		setUndone(false);
		return null;
	}
}
