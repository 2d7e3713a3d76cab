/*
 * Undoable deletion of a floor region. The first execute records its viewer and floor and detaches
 * dimensioning lines snapped to it, and every execute removes the region from the viewer.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;

public class DeleteFloorRegionAction extends DeleteObjectAction {
	
	public FloorRegion floorRegion;
	public Floor floor;
	public EroomViewer viewer;

	public DeleteFloorRegionAction(FloorRegion floorRegion) {
		this.floorRegion = floorRegion;
	}
	
	@Override
	public String getDescription() {
		return getString("DeleteFloorRegionAction.undoDescription");
	}

	@Override
	public Object undo() throws Exception {
		// Restoring goes through the floor rather than the viewer, registering the region's points
		// first and then adding it with addWithoutCheck.
		floor.registerPoints(floorRegion);
		floor.addWithoutCheck(floorRegion);
		setUndone(true);
		return null;
	}
	
	@Override
	public Object execute(boolean first) throws Exception {
		if (!isUndone()) {
			viewer = floorRegion.getRoom();
			floor = floorRegion.getFloor();
			detachDimensioningLines(floorRegion);
		}
		viewer.removeObject(floorRegion);
		super.execute(first);
		setUndone(false);
		return null;
	}
}
