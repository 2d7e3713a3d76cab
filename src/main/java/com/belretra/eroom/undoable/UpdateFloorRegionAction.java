/*
 * Recomputes a floor's regions through Floor.updateRegions, saving the whole region list and a
 * cloned path for each region both before and after. oldPaths is index-aligned with oldRegions,
 * and newPaths with newRegions. undo removes regions that exist only after the update, adds back
 * old ones that are missing and restores their old paths. A later execute does the reverse with
 * the new snapshot. Both clear the room's selection first when the floor belongs to a room.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.geom.Path;
import com.belretra.util.AbstractUndoableAction;

import java.util.Vector;

/**
 * An undoable action for FloorRegion operations.
 *
 */
public class UpdateFloorRegionAction
    extends AbstractUndoableAction
{
    public Vector regions;
    public Floor floor;
    public Vector oldRegions = new Vector();
    public Vector newRegions = new Vector();
    public Vector oldPaths = new Vector();
    public Vector newPaths = new Vector();

    /**
     * Construct an UpdateFloorRegionAction.
     *
     * @param region the region to update
     */
    public UpdateFloorRegionAction(FloorRegion region)
    {
	regions = new Vector(1);
	regions.add(region);
	this.floor = region.getFloor();
    }

    /**
     * Construct an UpdateFloorRegionAction.
     *
     * @param floor the floor to update the regions for
     */
    public UpdateFloorRegionAction(Floor floor)
    {
	this.floor = floor;
    }
    
    @Override
    public String getDescription() {
	return getString("UpdateFloorRegionAction.undoDescription");
    }

    @Override
    public Object undo() 
	throws Exception
    {
	EroomViewer room = floor.getRoom();
	if (room != null) {
	    // The selection is cleared before any region is removed or reshaped, so no region about to
	    // be removed is still selected.
	    room.setSelectedObjects(null, true);
	}
	for (int i = 0; i < newRegions.size(); i++) {
	    FloorRegion region = (FloorRegion)newRegions.elementAt(i);
	    // Regions found in both lists stay and only get their path reset below. For old {A,B} and
	    // new {A,C}, C is removed, B is added back, and A and B both get their old paths.
	    if (!oldRegions.contains(region)) {
		if (room != null) {
		    // Removal goes through the room when there is one, otherwise straight to the floor.
		    room.removeObject(region);
		}
		else {
		    floor.remove(region);
		}
	    }
	}
	Vector currentRegions = floor.getFloorRegions();
	for (int i = 0; i < oldRegions.size(); i++) {
	    FloorRegion region = (FloorRegion)oldRegions.elementAt(i);
	    if (!currentRegions.contains(region)) {
		floor.addWithoutCheck(region);
	    }
	    region.setPath((Path)oldPaths.elementAt(i));
	    region.update();
	}
	setUndone(true);
	return null;
    }

    @Override
    public Object execute(boolean firstExecution)
	throws Exception
    {
	if (!isUndone()) {
	    // The list is copied, so the snapshot keeps the membership from before the update even
	    // though updateRegions changes the floor's regions.
	    oldRegions = new Vector(floor.getFloorRegions());
	    for (int i = 0; i < oldRegions.size(); i++) {
		FloorRegion region = (FloorRegion)oldRegions.elementAt(i);
		// Each path is cloned, so the saved shape does not depend on the region's live path
		// object.
		oldPaths.addElement(region.getPath().clone());
	    }
	    floor.updateRegions(regions, true);
	    newRegions = new Vector(floor.getFloorRegions());
	    for (int i = 0; i < newRegions.size(); i++) {
		FloorRegion region = (FloorRegion)newRegions.elementAt(i);
		newPaths.addElement(region.getPath().clone());
	    }
	}
	else {
	    EroomViewer room = floor.getRoom();
	    if (room != null) {
		room.setSelectedObjects(null, true);
	    }
	    Vector currentRegions = floor.getFloorRegions();
	    for (int i = 0; i < newRegions.size(); i++) {
		FloorRegion region = (FloorRegion)newRegions.elementAt(i);
		if (!currentRegions.contains(region)) {
		    floor.addWithoutCheck(region);
		}
		region.setPath((Path)newPaths.elementAt(i));
		region.updateParquet();
	    }
	    // Old regions that are missing from the new snapshot are removed only after every new
	    // region is in place.
	    for (int i = 0; i < oldRegions.size(); i++) {
		FloorRegion region = (FloorRegion)oldRegions.elementAt(i);
		if (!newRegions.contains(region)) {
		    if (room != null) {
			room.removeObject(region);
		    }
		    else {
			floor.remove(region);
		    }
		}
	    }
	}

	super.execute(firstExecution);

	setUndone(false);
	return null;
    }
}
