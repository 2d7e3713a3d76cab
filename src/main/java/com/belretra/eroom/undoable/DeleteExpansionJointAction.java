/*
 * Undoable removal of an expansion joint: the first execute stores the viewer from the joint's
 * getRoom(), each execute removes the joint from it, and undo adds it back.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.ExpansionJoint;

public class DeleteExpansionJointAction extends DeleteObjectAction {
	public ExpansionJoint expansionJoint;
	public EroomViewer viewer;

	public DeleteExpansionJointAction(ExpansionJoint expansionJoint) {
		this.expansionJoint = expansionJoint;
	}
	
	@Override
	public String getDescription() {
		return getString("DeleteExpansionJointAction.undoDescription");
	}

	@Override
	public Object undo() throws Exception {
		viewer.addObject(expansionJoint);
		setUndone(true);
		return null;
	}

	@Override
	public Object execute(boolean first) throws Exception {
		// Redos reuse this viewer instead of querying the joint again.
		if (!isUndone()) {
			viewer = expansionJoint.getRoom();
		}
		viewer.removeObject(expansionJoint);
		super.execute(first);
		setUndone(false);
		return null;
	}
}
