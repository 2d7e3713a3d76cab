package com.belretra.eroom.command;

import com.belretra.eroom.undoable.DeleteObjectAction;

/**
* Command for deleting a selected object from the room.
*/
public class DeleteSelectedCmd extends Command {

	public DeleteSelectedCmd() {
		super("Delete Selected Object", null, null);
	}

	public void start() {
		super.start();
		DeleteObjectAction.deleteObjects(commandPanel.getRoom().getDeletableObjects(true));
		stop();
	}
}
