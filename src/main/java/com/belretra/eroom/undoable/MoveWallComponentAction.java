package com.belretra.eroom.undoable;

import com.belretra.eroom.WallComponent;
import com.belretra.util.AbstractUndoableAction;

import esign.Vector2d;

/**
 * An undoable action for WallComponent objects.
 *
 */
public class MoveWallComponentAction
    extends AbstractUndoableAction
{
    public WallComponent component;
    public Vector2d startPoint;
    public Vector2d endPoint = null;
    public boolean alreadyApplied;

    /**
     * Construct a MoveWallComponentAction.  This is used when the component
     * has already been moved.
     *
     * @param component the component to be moved
     * @param startX the x position the component was moved to
     * @param startY the y position the component was moved to
     * @param endX the original x position of the component
     * @param endY the original y position of the component
     */
    public MoveWallComponentAction(WallComponent component,
				    double startX, double startY,
				    double endX, double endY)
    {
	this.component = component;
	this.startPoint = new Vector2d(startX, startY);
	this.endPoint = new Vector2d(endX, endY);
	this.alreadyApplied = true;
    }

    @Override
    public String getDescription() {
	return getString("MoveWallComponentAction.undoDescription");
    }

    @Override
    public Object undo() 
	throws Exception
    {
	component.move(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
	setUndone(true);
	return null;
    }

    @Override
    public Object execute(boolean firstExecution)
	throws Exception
    {
	boolean shouldMove = true;
	if (!isUndone() && alreadyApplied) {
	    shouldMove = false;
	}
	if (shouldMove) {
	    component.move(startPoint.x - endPoint.x, startPoint.y - endPoint.y);
	}
	
	super.execute(firstExecution);

	setUndone(false);
	return null;
    }
}
