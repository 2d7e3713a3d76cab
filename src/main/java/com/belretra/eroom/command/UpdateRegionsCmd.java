/*
 * Reruns the floor-region update on each floor of the room inside one undoable action group, named
 * by the command's localized description, then stops itself.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.Floor;
import com.belretra.eroom.undoable.UpdateFloorRegionAction;
import com.belretra.util.Log;
import com.belretra.util.UndoableActionGroup;

import java.util.List;

public class UpdateRegionsCmd extends Command {

	public UpdateRegionsCmd() {
		super("Update Floor Regions", null, null);
	}
	
	public void start() {
		super.start();
		UndoableActionGroup actionGroup = new UndoableActionGroup(CommandPanel.getLocalizedDescription(this));
		actionGroup.begin();
		List rooms = commandPanel.getRoom().getObjects();
		for (int i=0; i<rooms.size(); i++) {
			Object object = rooms.get(i);
			if (object instanceof Floor) {
				Floor floor = (Floor) object;
				UpdateFloorRegionAction action = new UpdateFloorRegionAction(floor);
				// A failing floor is logged and skipped, so the remaining floors are still
				// updated.
				try {
					action.execute(true);
				} catch (Exception e) {
					Log.d(e);
				}
			}
		}
		actionGroup.end();
		try {
			// The group runs only after end has closed it, once every floor action has executed.
			actionGroup.execute(true);
		} catch (Exception e) {
			Log.d(e);
		}
		stop();
	}
}
