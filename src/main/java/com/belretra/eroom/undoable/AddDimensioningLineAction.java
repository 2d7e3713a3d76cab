package com.belretra.eroom.undoable;

import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.EroomViewer;
import com.belretra.util.AbstractUndoableAction;

/**
 * Undoable action for adding a dimensioning line into the viewer.
 */
public class AddDimensioningLineAction extends AbstractUndoableAction {

	public EroomViewer viewer;
	public DimensioningLine dimensioningLine;

	/**
	 * Creates new add dimensioning line action with the specified parameters.
	 *
	 * @param viewer the viewer into whose hierarchy the dimensioning line will be added
	 * @param dimensioningLine the dimensioning line to add
	 */
	public AddDimensioningLineAction(EroomViewer viewer, DimensioningLine dimensioningLine) {
		this.viewer = viewer;
		this.dimensioningLine = dimensioningLine;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return getString("AddDimensioningLineAction.undoDescription"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		viewer.removeObject(dimensioningLine);
		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		isUndone();
		viewer.addObject(dimensioningLine);
		super.execute(redo);
		setUndone(false);
		return null;
	}

}
