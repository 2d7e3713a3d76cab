/*
 * Base class of the delete actions, holding the shared deletion helpers. deleteObjects clears the
 * selection and runs one delete action per object inside a single UndoableActionGroup, and
 * createDeleteAction picks the action class by the object's runtime type. detachDimensioningLines,
 * called by DeleteWallAction and DeleteFloorRegionAction, unsnaps or deletes the dimensioning
 * lines attached to an object.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.ExpansionJoint;
import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.Wall;
import com.belretra.eroom.WallComponent;
import com.belretra.util.AbstractUndoableAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.UndoableAction;
import com.belretra.util.UndoableActionGroup;

import java.util.Vector;

public abstract class DeleteObjectAction extends AbstractUndoableAction {

	/**
	 * For each line, any end whose target is obj is unsnapped through a
	 * ChangeDimensioningLineSnappingAction; the targets are read before unsnapping, so the last
	 * check still compares the original ones.
	 */
	public static void detachDimensioningLines(RoomObject obj) throws Exception {
		Vector dims = obj.getDimensioningLines();
		for (int i = 0; i < dims.size(); i++) {
			DimensioningLine dim = (DimensioningLine)dims.elementAt(i);
			RoomObject obj1 = dim.getTarget(0);
			RoomObject obj2 = dim.getTarget(1);
			
			// if on p0 of dim target obj then detach
			if (obj1 == obj) {
				int pointIndex = dim.getTargetPointsIndex(0);
				ChangeDimensioningLineSnappingAction cmd = new ChangeDimensioningLineSnappingAction(dim, obj, pointIndex, 0, true);
				cmd.execute(true);
			}
						
			// if on p1 of dim target obj then detach
			if (obj2 == obj) {
				int pointIndex = dim.getTargetPointsIndex(1);
				ChangeDimensioningLineSnappingAction cmd = new ChangeDimensioningLineSnappingAction(dim, obj, pointIndex, 1, true);
				cmd.execute(true);
			}
			
			// if both p0 and p1 of dim target obj then delete dim
			if (obj1 == obj2) {
				DeleteDimensioningLineAction cmd = new DeleteDimensioningLineAction(dim);
				cmd.execute(true);
				// The i-- steps back so the element after the deleted line is not skipped, which
				// relies on the deletion taking the line out of dims.
				i--;
			}
		}
	}
	
	public static void deleteObjects(RoomObject[] objects) {
		// An empty array returns at once, as the selection reset below needs objects[0] to find
		// the viewer.
		if (objects.length == 0) return;
		
		UndoableActionGroup group = new UndoableActionGroup(ApplicationConfig.getLocalizedString("DeleteObjectAction.undoDescription"));
		group.begin();
		try {
			// clear selection
			ChangeSelectionAction selAction = new ChangeSelectionAction(objects[0].getRoom(), new RoomObject[0]);
			selAction.execute(true);
			
			for (int i = 0; i < objects.length; i++) {
				RoomObject obj = objects[i];
				// Objects whose getRoom() is null are skipped, so no delete action is created for
				// them.
				if (obj.getRoom() != null) {
					UndoableAction action = DeleteObjectAction.createDeleteAction(obj);
					action.execute(true);
				}
			}
			
			group.end();
			group.execute(true);
		} catch (Exception e) {
			Log.d(e);
		}
	}
	
	public static UndoableAction createDeleteAction(RoomObject object) {
		UndoableAction action;
		if (object instanceof Wall) {
			action = new DeleteWallAction((Wall)object);
		} else if (object instanceof WallComponent) {
			action = new DeleteWallComponentAction((WallComponent)object);
		} else if (object instanceof FloorRegion) {
			action = new DeleteFloorRegionAction((FloorRegion)object);
		} else if (object instanceof Floor) {
			action = new DeleteFloorAction((Floor)object);
		} else if (object instanceof DimensioningLine) {
			action = new DeleteDimensioningLineAction((DimensioningLine)object);
		} else if (object instanceof ExpansionJoint) {
			action = new DeleteExpansionJointAction((ExpansionJoint)object);
		} else {
			throw new RuntimeException("No undoable action for deleting '" + object + "' found");
		}
		return action;
	}

}
