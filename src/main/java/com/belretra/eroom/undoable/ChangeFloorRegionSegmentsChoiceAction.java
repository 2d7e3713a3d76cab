/*
 * Changes which segment and point are selected in a floor region. The previous pair is remembered
 * on the first execute so undo can restore it. The two-argument constructor takes the region's
 * current selected point, so in effect only the segment changes.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.FloorRegion;
import com.belretra.util.AbstractUndoableAction;

public class ChangeFloorRegionSegmentsChoiceAction extends AbstractUndoableAction {

	public FloorRegion region;
	public int oldSegment;
	public int segment;
	public int oldPoint;
	public int point;

	public ChangeFloorRegionSegmentsChoiceAction(FloorRegion region, int segment) {
		this.region = region;
		this.segment = segment;
		// The point is read when the action is built, not when it executes.
		point = this.region.getSelectedPoint();
	}

	public ChangeFloorRegionSegmentsChoiceAction(FloorRegion region, int segment, int point) {
		this.region = region;
		this.segment = segment;
		this.point = point;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return getString("ChangeFloorRegionSegmentsChoiceAction.undoDescription"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		region.setSelectedSegment(oldSegment, oldPoint);
		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		if (!isUndone()) {
			// Captured once, on the first execute; the value from getSegmentsChoice is later
			// passed back to setSelectedSegment by undo.
			oldSegment = region.getSegmentsChoice();
			oldPoint = region.getSelectedPoint();
		}
		region.setSelectedSegment(segment, point);
		super.execute(redo);
		setUndone(false);
		return null;
	}
}
