package com.belretra.eroom.undoable;

import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.ExpansionJoint;
import com.belretra.util.AbstractUndoableAction;

/**
 * Undoable action for adding a expansion joint into the viewer.
 */
public class AddExpansionJointAction extends AbstractUndoableAction {

	public EroomViewer viewer;
	public ExpansionJoint expansionJoint;

	/**
	 * Creates new add expansion joint action with the specified parameters.
	 *
	 * @param viewer the viewer into whose hierarchy the expansion joint will be added
	 * @param expansionJoint the expansion joint to add
	 */
	public AddExpansionJointAction(EroomViewer viewer, ExpansionJoint expansionJoint) {
		this.viewer = viewer;
		this.expansionJoint = expansionJoint;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return getString("AddExpansionJointAction.undoDescription"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		viewer.removeObject(expansionJoint);
		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		isUndone();
		viewer.addObject(expansionJoint);
		super.execute(redo);
		setUndone(false);
		return null;
	}

}
