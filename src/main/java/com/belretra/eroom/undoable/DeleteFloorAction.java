/*
 * Undoable deletion of a floor. The first execute records the floor's viewer and wall and deletes
 * each of its floor regions through DeleteFloorRegionAction; then the floor is removed from the
 * viewer. Undo links the floor back to the wall and re-adds it to the viewer.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.Wall;

import java.util.Vector;

public class DeleteFloorAction extends DeleteObjectAction {
	
	public Floor floor;
	public Wall wall;
	public EroomViewer viewer;

	public DeleteFloorAction(Floor floor) {
		this.floor = floor;
	}
	
	@Override
	public String getDescription() {
		return getString("DeleteFloorAction.undoDescription");
	}

	@Override
	public Object undo() throws Exception {
		wall.setFloor(floor);
		viewer.addObject(floor);
		setUndone(true);
		return null;
	}
	
	@Override
	public Object execute(boolean first) throws Exception {
		if (!isUndone()) {
			viewer = floor.getRoom();
			wall = floor.getWall();
			
			// The regions are copied into a new Vector so the loop walks a fixed snapshot while
			// each region is deleted.
			Vector floorObjects = new Vector(floor.getFloorRegions());		
			for (int i = 0; i < floorObjects.size(); i++) {
				FloorRegion floorObject = (FloorRegion)floorObjects.elementAt(i);
				DeleteFloorRegionAction cmd = new DeleteFloorRegionAction(floorObject);
				cmd.execute(true);
			}
		}
		viewer.removeObject(floor);
		super.execute(first);
		setUndone(false);
		return null;
	}
}
