package com.belretra.eroom.undoable;

import com.belretra.eroom.Wall;
import com.belretra.util.AbstractUndoableAction;

import esign.Vector2d;

/**
 * An undoable action for moving points of Wall objects.
 *
 */
public class MoveWallPointAction
    extends AbstractUndoableAction
{
    public Wall wall;
    public Vector2d targetPoint;
    public Vector2d originalPoint = null;
    public int pointIndex;
    public boolean hasOriginal;

    /**
     * Construct an MoveWallPointAction.  If this constructor is used, the
     * original position of the point is recorded when the action is first
     * executed, and the point is then moved by the action.
     *
     * @param wall the wall containing the point to move
     * @param pointIndex the index of the point in the wall
     * @param newX the new x position of the point
     * @param newY the new y position of the point
     */
    public MoveWallPointAction(Wall wall, int pointIndex,
				 double newX, double newY)
    {
	this.wall = wall;
	this.pointIndex = pointIndex;
	this.targetPoint = new Vector2d(newX, newY);
	this.hasOriginal = false;
    }

    /**
     * Construct a MoveWallPointAction.  If this constructor is used, the
     * point specified by pointIndex has already been moved.
     *
     * @param wall the wall containing the point to move
     * @param pointIndex the index of the point in the wall
     * @param newX the new x position of the point
     * @param newY the new y position of the point
     * @param originalX the original x postion of the point
     * @param originalY the original y postion of the point
     */
    public MoveWallPointAction(Wall wall, int pointIndex,
				 double newX, double newY,
				 double originalX, double originalY)
    {
	this.wall = wall;
	this.pointIndex = pointIndex;
	this.targetPoint = new Vector2d(newX, newY);
	this.originalPoint = new Vector2d(originalX, originalY);
	this.hasOriginal = true;
    }

    @Override
    public String getDescription() {
	return getString("MoveWallPointAction.undoDescription");
    }

    @Override
    public Object undo()
	throws Exception
    {
	wall.movePoint(pointIndex, originalPoint.x, originalPoint.y);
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
		originalPoint.set(wall.getPoint(pointIndex));
	    }
	    if (hasOriginal) {
		shouldMove = false;
	    }
	}

	if (shouldMove) {
	    wall.movePoint(pointIndex, targetPoint.x, targetPoint.y);
	}
	
	super.execute(firstExecution);

	setUndone(false);
	return null;
    }
}
