/*
 * Moves one of a floor's registration points and keeps the regions linked to it in step. The first
 * execute looks up the regions linked to fromPoint, copies that list and clones each region's
 * path. Because skipFirst is set, that first call only records this state. Later executes call
 * replacePoint and update the regions now linked to toPoint. Undo puts the list back under
 * fromPoint, rebuilds the paths from the clones and removes those regions from toPoint's list.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.geom.Path;
import com.belretra.eroom.geom.PathUtilities;
import com.belretra.util.AbstractUndoableAction;

import esign.Vector2d;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Undoable action for changing floor snapping to regions snapped to it.
 *
 */
public class ChangeFloorSnappingAction extends AbstractUndoableAction {

	public Floor floor;
	public Vector2d fromPoint;
	public Vector2d toPoint;

	/**
	 * Set to true by the constructor, so the first execute does not move the point; every redo
	 * does.
	 */
	public boolean skipFirst;

	/**
	 * The floor's own vector for fromPoint, held by reference; originalRegions is an independent
	 * copy of it.
	 */
	public Vector linkedRegions;
	public Vector originalRegions;
	/**
	 * Maps each linked region to a clone of its path taken before any move.
	 */
	public Hashtable pathBackups;

	/**
	 * Creates a new change floor snapping action.
	 *
	 * @param floor the floor whose snapping will be changed
	 * @param fromPoint the original registration point of the floor
	 * @param toPoint the new registration point of the floor
	 */
	public ChangeFloorSnappingAction(Floor floor, Vector2d fromPoint, Vector2d toPoint) {
		this.floor = floor;
		this.fromPoint = fromPoint;
		this.toPoint = toPoint;
		skipFirst = true;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return getString("ChangeFloorSnappingAction.undoDescription"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		Hashtable linkedRegions = floor.getLinkedRegions();
		linkedRegions.put(fromPoint, this.linkedRegions);
		this.linkedRegions.addAll(originalRegions);

		Vector otherRegions = (Vector)linkedRegions.get(toPoint);
		// Each region's path is emptied and refilled from its clone, and the region's point list
		// is then rebuilt from that path.
		for (Enumeration e = this.linkedRegions.elements(); e.hasMoreElements();) {
			FloorRegion region = (FloorRegion)e.nextElement();
			Path path = region.getPath();
			path.reset();
			Path backup = (Path)pathBackups.get(region);
			path.append(backup.getPathIterator(), true); 
			PathUtilities.getPoints(path, region.getPoints());

			otherRegions.removeElement(region);
		}

		// Both the restored regions and those left under toPoint are refreshed.
		floor.updateRegions(this.linkedRegions, false);
		floor.updateRegions(otherRegions, false);

		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		boolean applyChange = true;
		if (!isUndone()) {
			Hashtable linkedRegions = floor.getLinkedRegions();
			this.linkedRegions = (Vector)linkedRegions.get(fromPoint);
			originalRegions = new Vector(this.linkedRegions);

			pathBackups = new Hashtable(this.linkedRegions.size());
			for (Enumeration e = this.linkedRegions.elements(); e.hasMoreElements();) {
				FloorRegion region = (FloorRegion)e.nextElement();
				Path backup = (Path)region.getPath().clone();
				pathBackups.put(region, backup);
			}

			// False on the first call, since the constructor sets skipFirst.
			applyChange = !skipFirst;
		}
		if (applyChange) {
			floor.replacePoint(fromPoint, toPoint);
			// The table is read after replacePoint so the regions are found under toPoint.
			Hashtable linkedRegions = floor.getLinkedRegions();
			Vector regions = (Vector)linkedRegions.get(toPoint);
			floor.updateRegions(regions, false);
		}

		super.execute(redo);
		setUndone(false);
		return null;
	}
}
