/*
 * Undoable move of one point of an expansion joint: execute moves it to newPoint and undo moves it
 * back to oldPoint. oldPoint comes either from the constructor or from the joint on the first
 * execute.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.ExpansionJoint;
import com.belretra.util.AbstractUndoableAction;

import esign.Vector2d;

public class MoveExpansionJointPointAction extends AbstractUndoableAction {

	public ExpansionJoint expansionJoint;
	public Vector2d oldPoint = null;
	public Vector2d newPoint;
	public int pointIndex;
	public boolean hasOldPoint;

	public MoveExpansionJointPointAction(ExpansionJoint expansionJoint, int pointIndex, double newX, double newY) {
		super();
		this.expansionJoint = expansionJoint;
		this.pointIndex = pointIndex;
		this.newPoint = new Vector2d(newX, newY);
		this.hasOldPoint = false;
	}

	/**
	 * Given old coordinates make the first execute record only, without calling movePoint; later
	 * redos perform the move.
	 */
	public MoveExpansionJointPointAction(ExpansionJoint expansionJoint, int pointIndex, double newX, double newY, double oldX, double oldY) {
		super();
		this.expansionJoint = expansionJoint;
		this.pointIndex = pointIndex;
		this.newPoint = new Vector2d(newX, newY);
		this.oldPoint = new Vector2d(oldX, oldY);
		this.hasOldPoint = true;
	}

	@Override
	public String getDescription() {
		return getString("MoveExpansionJointPointAction.undoDescription");
	}

	@Override
	public Object undo() throws Exception {
		expansionJoint.movePoint(pointIndex, oldPoint.x, oldPoint.y);
		setUndone(true);
		return null;
	}
	
	@Override
	public Object execute(boolean first) throws Exception {
		boolean doAssection = true;
		if (!isUndone()) {
			// Taken only on the first run and only when no old point was supplied, so redos keep
			// the position from before the move.
			if (oldPoint == null) {
				oldPoint = new Vector2d();
				oldPoint.set(expansionJoint.getPoint(pointIndex));
			}
			if (hasOldPoint) doAssection = false;
		}
		if (doAssection) {
			expansionJoint.movePoint(pointIndex, newPoint.x, newPoint.y);
		}
		super.execute(first);
		setUndone(false);
		return null;
	}
}
