package com.belretra.eroom.undoable;

import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.RoomObject;
import com.belretra.util.AbstractUndoableAction;

/**
 * Undoable action for changing snapping of a dimensioning line end.
 */
public class ChangeDimensioningLineSnappingAction extends AbstractUndoableAction {

	public DimensioningLine dimensioningLine;
	public RoomObject roomObject;
	public int objectIndex;
	public int lineEnd;
	public boolean connect;
	public boolean skipFirst;

	/**
	 * Construct a new change dimensioning line end snapping action.
	 *
	 * @param dimensioningLine the dimensioning line to change snapping on
	 * @param roomObject the room object to snap a dimensioning line end to
	 * @param objectIndex the registration point of the <code>roomObject</code>
	 * @param lineEnd the dimensioning line end to change snapping on
	 * @param connect whether the dimensioning line end is restored as snapped on undo
	 *                (and disconnected on redo)
	 */
	public ChangeDimensioningLineSnappingAction(DimensioningLine dimensioningLine, RoomObject roomObject, int objectIndex, int lineEnd, boolean connect) {
		this.dimensioningLine = dimensioningLine;
		this.roomObject = roomObject;
		this.objectIndex = objectIndex;
		this.lineEnd = lineEnd;
		this.connect = connect;
		skipFirst = true;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return getString("ChangeDimensioningLineSnappingAction.undoDescription"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		if (connect) {
			dimensioningLine.connectTo(roomObject, objectIndex, lineEnd);
		} else {
			dimensioningLine.disconnect(lineEnd);
		}
		setUndone(true);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		boolean applyChange = isUndone() || !skipFirst;
		if (applyChange) {
			if (connect) {
				dimensioningLine.disconnect(lineEnd);
			} else {
				dimensioningLine.connectTo(roomObject, objectIndex, lineEnd);
			}
		}
		super.execute(redo);
		setUndone(false);
		return null;
	}
}
