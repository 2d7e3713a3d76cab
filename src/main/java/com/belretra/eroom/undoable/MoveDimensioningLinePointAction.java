/*
 * Undoable move of one point of a dimensioning line to newPoint, with undo moving it back to
 * oldPoint. The old position is either passed to the constructor or read from the line on the
 * first execute.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.DimensioningLine;
import com.belretra.util.AbstractUndoableAction;

import esign.Vector2d;

public class MoveDimensioningLinePointAction extends AbstractUndoableAction {

	public DimensioningLine dimensioningLine;
	public Vector2d oldPoint = null;
	public Vector2d newPoint;
	public int pointIndex;
	public boolean hasOldPoint;

	public MoveDimensioningLinePointAction(DimensioningLine dimensioningLine, int pointIndex, double newX, double newY) {
		super();
		this.dimensioningLine = dimensioningLine;
		this.pointIndex = pointIndex;
		this.newPoint = new Vector2d(newX, newY);
		this.hasOldPoint = false;
	}

	/**
	 * With the old coordinates given, the first execute does not move the point and only records;
	 * movePoint runs from the first redo onward.
	 */
	public MoveDimensioningLinePointAction(DimensioningLine dimensioningLine, int pointIndex, double newX, double newY, double oldX, double oldY) {
		super();
		this.dimensioningLine = dimensioningLine;
		this.pointIndex = pointIndex;
		this.newPoint = new Vector2d(newX, newY);
		this.oldPoint = new Vector2d(oldX, oldY);
		this.hasOldPoint = true;
	}

	@Override
	public String getDescription() {
		return getString("MoveDimensioningLinePointAction.undoDescription");
	}

	@Override
	public Object undo() throws Exception {
		dimensioningLine.movePoint(pointIndex, oldPoint.x, oldPoint.y);
		setUndone(true);
		return null;
	}
	
	@Override
	public Object execute(boolean first) throws Exception {
		boolean doAssection = true;
		if (!isUndone()) {
			if (oldPoint == null) {
				// oldPoint is filled through set on a new Vector2d rather than by storing the
				// point object the line returns.
				oldPoint = new Vector2d();
				oldPoint.set(dimensioningLine.getPoint(pointIndex));
			}
			if (hasOldPoint) doAssection = false;
		}
		if (doAssection) {
			dimensioningLine.movePoint(pointIndex, newPoint.x, newPoint.y);
		}
		super.execute(first);
		setUndone(false);
		return null;
	}
}
