package com.belretra.eroom.undoable;

import com.belretra.eroom.FloorRegion;
import com.belretra.util.AbstractUndoableAction;

import esign.Vector2d;

/**
 * An undoable action for moving points of FloorRegion objects.
 *
 */
public class MoveFloorRegionPointAction
    extends AbstractUndoableAction
{
    public FloorRegion region;
    public Vector2d targetPoint;
    public Vector2d originalPoint = null;
    public int pointIndex;
    public boolean hasOriginal;

    /**
     * Construct an MoveFloorRegionPointAction.  If this constructor is used, the
     * original position of the point is recorded when the action is first
     * executed, and the point is then moved by the action.
     *
     * @param region the region containing the point to move
     * @param pointIndex the index of the point in the region
     * @param newX the new x position of the point
     * @param newY the new y position of the point
     */
    public MoveFloorRegionPointAction(FloorRegion region, int pointIndex,
				 double newX, double newY)
    {
	this.region = region;
	this.pointIndex = pointIndex;
	this.targetPoint = new Vector2d(newX, newY);
	this.hasOriginal = false;
    }

    /**
     * Construct a MoveFloorRegionPointAction.  If this constructor is used, the
     * point specified by pointIndex has already been moved.
     *
     * @param region the region containing the point to move
     * @param pointIndex the index of the point in the region
     * @param newX the new x position of the point
     * @param newY the new y position of the point
     * @param originalX the original x postion of the point
     * @param originalY the original y postion of the point
     */
    public MoveFloorRegionPointAction(FloorRegion region, int pointIndex,
				 double newX, double newY,
				 double originalX, double originalY)
    {
	this.region = region;
	this.pointIndex = pointIndex;
	this.targetPoint = new Vector2d(newX, newY);
	this.originalPoint = new Vector2d(originalX, originalY);
	this.hasOriginal = true;
    }

    @Override
    public String getDescription() {
	return getString("MoveFloorRegionPointAction.undoDescription");
    }

    @Override
    public Object undo()
	throws Exception
    {
	region.movePoint(pointIndex, originalPoint.x, originalPoint.y);
	setUndone(true);
	return null;
    }

    @Override
    public Object execute(boolean firstExecution)
	throws Exception
    {
	boolean shouldMove = true;
	if (!isUndone()) {
	    if (originalPoint == null) {
		originalPoint = new Vector2d();
		originalPoint.set(region.getPoint(pointIndex));
	    }
	    if (hasOriginal) {
		shouldMove = false;
	    }
	}

	if (shouldMove) {
	    region.movePoint(pointIndex, targetPoint.x, targetPoint.y);
	}

	super.execute(firstExecution);

	setUndone(false);
	return null;
    }
}
