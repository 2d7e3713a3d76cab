/*
 * Undoable change of which wall is attached to one side of a wall. Execute connects the new
 * neighbour, or disconnects that side when it is null, and undo restores the old neighbour the
 * same way. The old neighbour is either passed in or read from the wall on the first execute.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.Wall;
import com.belretra.eroom.command.AddFloorCmd;
import com.belretra.util.AbstractUndoableAction;

public class ChangeWallNeighbourAction extends AbstractUndoableAction {

	public Wall wall;
	public int side;
	public Wall newNeighbour;
	public Wall oldNeighbour;
	public boolean neighbourKnown;

	public ChangeWallNeighbourAction(Wall wall, int side, Wall newNeighbour) {
		super();
		this.wall = wall;
		this.side = side;
		this.newNeighbour = newNeighbour;		
		neighbourKnown = false;
	}
	
	/**
	 * Creates the action with the old neighbour already known.
	 * @param side 0 or 1
	 */
	public ChangeWallNeighbourAction(Wall wall, int side, Wall newNeighbour, Wall oldNeighbour) {
		super();
		this.wall = wall;
		this.side = side;
		this.newNeighbour = newNeighbour;		
		this.oldNeighbour = oldNeighbour;
		neighbourKnown = true;
	}
	
	@Override
	public String getDescription() {
		return getString("ChangeWallNeighbour.undoDescription");
	}

	@Override
	public Object undo() throws Exception {
		// The wall's AddFloorCmd is taken off while the side is reconnected and put back
		// afterwards, so the connection change runs with no command set on the wall.
		AddFloorCmd currentAddFloor = wall.getAddFloorCmd();
		wall.setAddFloorCmd(null);
		if (oldNeighbour == null) {
			wall.disconnect(side);
		} else {
			wall.connectTo(oldNeighbour, side);
		}
		wall.setAddFloorCmd(currentAddFloor);
		setUndone(true);
		return null;
	}
	
	@Override
	public Object execute(boolean first) throws Exception {
		boolean doAssection = true;
		if (!isUndone()) {
			if (!neighbourKnown) {
				oldNeighbour = wall.getNeighbour(side);
			}
			// With a known old neighbour the first execute changes nothing and only records; the
			// connection change is applied from the first redo onward.
			if (neighbourKnown) doAssection = false;
		}
		if (doAssection) {
			AddFloorCmd currentAddFloor = wall.getAddFloorCmd();
			wall.setAddFloorCmd(null);
			if (newNeighbour == null) {
				wall.disconnect(side);
			} else {
				wall.connectTo(newNeighbour, side);
			}
			wall.setAddFloorCmd(currentAddFloor);
		}
		super.execute(first);
		setUndone(false);
		return null;
	}
}
