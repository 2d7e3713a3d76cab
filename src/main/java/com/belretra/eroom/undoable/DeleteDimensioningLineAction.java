/*
 * Undoable removal of a dimensioning line from its viewer. The first execute remembers the viewer
 * the line belongs to, so each redo removes the line from it and undo re-adds it there.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.EroomViewer;

public class DeleteDimensioningLineAction extends DeleteObjectAction {
	public DimensioningLine dimensioningLine;
	public EroomViewer viewer;

	public DeleteDimensioningLineAction(DimensioningLine dimensioningLine) {
		this.dimensioningLine = dimensioningLine;
	}
	
	@Override
	public String getDescription() {
		return getString("DeleteDimensioningLineAction.undoDescription");
	}

	@Override
	public Object undo() throws Exception {
		viewer.addObject(dimensioningLine);
		setUndone(true);
		return null;
	}

	@Override
	public Object execute(boolean first) throws Exception {
		// Redos reuse the viewer captured here rather than asking the line again.
		if (!isUndone()) {
			viewer = dimensioningLine.getRoom();
		}
		viewer.removeObject(dimensioningLine);
		super.execute(first);
		setUndone(false);
		return null;
	}
}
