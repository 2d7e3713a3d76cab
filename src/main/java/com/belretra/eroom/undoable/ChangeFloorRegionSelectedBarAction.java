/*
 * Sets the selected bar of a floor region. The previous bar is saved on the first execute, so undo
 * can put it back and redo can set the new bar again.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.FloorRegion;
import com.belretra.util.AbstractUndoableAction;

public class ChangeFloorRegionSelectedBarAction extends AbstractUndoableAction {

	public FloorRegion region;
	public int bar;
	/**
	 * Meaningful only after the first execute; until then it is 0.
	 */
	public int oldBar;

	public ChangeFloorRegionSelectedBarAction(FloorRegion region, int bar) {
		this.region = region;
		this.bar = bar;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return getString("ChangeFloorRegionSelectedBarAction.undoDescription"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		region.setSelectedBar(oldBar);
		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		if (!isUndone()) {
			// Skipped on redo, so the bar saved on the first execute is kept.
			oldBar = region.getSelectedBar();
		}
		region.setSelectedBar(bar);
		super.execute(redo);
		setUndone(false);
		return null;
	}
}
