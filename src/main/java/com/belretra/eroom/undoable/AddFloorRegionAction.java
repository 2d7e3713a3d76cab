/*
 * Adds a region to a floor and makes the step undoable by saving the whole floor's region state,
 * not just the new region. The first execute records the floor's region list and a cloned path for
 * each region, both before and after the add, because adding can change or remove other regions.
 * Undo and redo each restore one of these snapshots. They remove regions missing from it, re-add
 * absent ones without checks, and reset every region's path from the matching clone.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.geom.Path;
import com.belretra.util.AbstractUndoableAction;

import java.util.Vector;

/**
 * Undoable action for adding a floor region into the specified floor.
 *
 */
public class AddFloorRegionAction extends AbstractUndoableAction {

	public Floor floor;
	public FloorRegion region;

	/**
	 * Filled only on the first execute; pathsBefore holds the clone of regionsBefore's element at
	 * the same index, and pathsAfter pairs with regionsAfter the same way.
	 */
	public Vector regionsBefore = new Vector();
	public Vector regionsAfter = new Vector();
	public Vector pathsBefore = new Vector();
	public Vector pathsAfter = new Vector();

	/**
	 * Creates a new add floor region action.
	 *
	 * @param floor the floor to into which to add the region
	 * @param region the region to add
	 */
	public AddFloorRegionAction(Floor floor, FloorRegion region) {
		this.floor = floor;
		this.region = region;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return getString("AddFloorRegionAction.undoDescription"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		EroomViewer viewer = floor.getRoom();
		if (viewer != null) {
			viewer.setSelectedObjects(null, true);
		}
		// Removes only regions the add introduced: if the floor held A and B before and A and C
		// after, only C is removed here.
		for (int i = 0; i < regionsAfter.size(); i++) {
			FloorRegion region = (FloorRegion) regionsAfter.elementAt(i);
			if (!regionsBefore.contains(region)) {
				if (viewer != null) {
					// When the floor has a viewer the removal goes through it; otherwise the
					// region is taken straight off the floor.
					viewer.removeObject(region);
				} else {
					floor.remove(region);
				}
			}
		}
		Vector regions = floor.getFloorRegions();
		for (int i = 0; i < regionsBefore.size(); i++) {
			FloorRegion region = (FloorRegion) regionsBefore.elementAt(i);
			// Re-adds regions that the add took away (B in the example) and then resets every
			// before-region's path, because the add may also have reshaped regions that survived
			// it.
			if (!regions.contains(region)) {
				floor.addWithoutCheck(region);
			}
			region.setPath((Path) pathsBefore.elementAt(i));
			region.update();
		}
		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		if (!isUndone()) {
			// Copied so later changes to the floor's own region vector do not alter the snapshot.
			regionsBefore = new Vector(floor.getFloorRegions());
			for (int i = 0; i < regionsBefore.size(); i++) {
				FloorRegion region = (FloorRegion) regionsBefore.elementAt(i);
				// backup path
				pathsBefore.addElement(region.getPath().clone());
			}
			floor.unregisterPoints(region);
			floor.add(region);
			floor.registerPoints(region);
			regionsAfter = new Vector(floor.getFloorRegions());
			for (int i = 0; i < regionsAfter.size(); i++) {
				FloorRegion region = (FloorRegion) regionsAfter.elementAt(i);
				// backup path
				pathsAfter.addElement(region.getPath().clone());
			}
		} else {
			EroomViewer viewer = floor.getRoom();
			if (viewer != null) {
				viewer.setSelectedObjects(null, true);
			}
			Vector regions = floor.getFloorRegions();
			for (int i = 0; i < regionsAfter.size(); i++) {
				FloorRegion region = (FloorRegion) regionsAfter.elementAt(i);
				if (!regions.contains(region)) {
					floor.addWithoutCheck(region);
				}
				region.setPath((Path) pathsAfter.elementAt(i));
				region.update();
			}
			// Mirrors undo: regions that existed before but not after the add are removed again
			// once the after-state has been restored.
			for (int i = 0; i < regionsBefore.size(); i++) {
				FloorRegion region = (FloorRegion) regionsBefore.elementAt(i);
				if (!regionsAfter.contains(region)) {
					if (viewer != null) {
						viewer.removeObject(region);
					} else {
						floor.remove(region);
					}
				}
			}
		}
		super.execute(redo);
		setUndone(false);
		return null;
	}
}
