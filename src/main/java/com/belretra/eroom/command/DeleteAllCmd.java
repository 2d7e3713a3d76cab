package com.belretra.eroom.command;

import com.belretra.eroom.undoable.DeleteObjectAction;

/**
* Command for deleting all objects from the room.
*/
public class DeleteAllCmd extends Command {

	public DeleteAllCmd() {
		super("Delete All Objects", null, null);
	}

	public void start() {
		super.start();
		DeleteObjectAction.deleteObjects(commandPanel.getRoom().getDeletableObjects(false));
		stop();
	}
}
