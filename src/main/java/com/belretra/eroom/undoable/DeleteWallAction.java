/*
 * Undoable deletion of a wall together with what is tied to it. The first execute detaches
 * dimensioning lines, deletes the wall's floor, disconnects both neighbours and snapshots the wall
 * components; then the wall is removed from its viewer. Undo puts the components back before
 * re-adding the wall.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.Floor;
import com.belretra.eroom.Wall;
import com.belretra.eroom.WallComponent;

import java.util.Vector;

public class DeleteWallAction extends DeleteObjectAction {
	
	public Wall wall;
	public EroomViewer viewer;

	public DeleteWallAction(Wall wall) {
		this.wall = wall;
	}
	
	@Override
	public String getDescription() {
		return getString("DeleteWallAction.undoDescription");
	}

	/**
	 * Filled on the first execute with a copy of the wall's components, so that undo can re-add
	 * them.
	 */
	public Vector wallComponents = new Vector();
	
	@Override
	public Object undo() throws Exception {
		// first restore wallComponents
		for (int i = 0; i < wallComponents.size(); i++) {
			WallComponent wallComp = (WallComponent)wallComponents.elementAt(i);
			// Each component is reinserted at the x coordinate of its front shape.
			double pos = wallComp.getFrontShape().x;
			wall.add(wallComp, pos);
		}
		
		// add the wall back in
		viewer.addObject(wall);
		setUndone(true);
		return null;
	}
	
	@Override
	public Object execute(boolean first) throws Exception {
		if (!isUndone()) {
			viewer = wall.getRoom();
			detachDimensioningLines(wall);
	
			Floor f = wall.getFloor();
			if (f != null) {
				DeleteFloorAction cmd = new DeleteFloorAction(f);
				cmd.execute(true);
			}
			
			// disconnect side 0
			Wall neighbour = wall.getNeighbour(0);
			if (neighbour != null) {
				ChangeWallNeighbourAction cmd = new ChangeWallNeighbourAction(wall, 0, null, neighbour);
				cmd.execute(true);
			}
	
			// disconnect side 1
			neighbour = wall.getNeighbour(1);
			if (neighbour != null) {
				ChangeWallNeighbourAction cmd = new ChangeWallNeighbourAction(wall, 1, null, neighbour);
				cmd.execute(true);
			}
			
			// save state (first in/ no undo)
			wallComponents = new Vector(wall.getWallComponents());			
		}
		
		// then remove the wall
		viewer.removeObject(wall);
		
		super.execute(first);
		
		setUndone(false);
		return null;
	}
}
