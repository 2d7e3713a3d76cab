/*
 * Base for undoable actions. execute can register the action with UndoManager and clears the
 * undone flag, and canUndo stays true only until that flag is set. Redo is unsupported by default,
 * and getDescription and undo are left to subclasses.
 */
package com.belretra.util;

public abstract class AbstractUndoableAction implements UndoableAction {
	private boolean undone;

	public void setUndone(boolean undone) {
		this.undone = undone;
	}

	public boolean isUndone() {
		return undone;
	}

	@Override
	public abstract String getDescription();

	@Override
	public boolean canUndo() {
		return !isUndone();
	}

	public boolean canRedo() {
		return false;
	}

	public String getString(String key) {
		return ApplicationConfig.instance.getLocalizedStringM(key);
	}

	@Override
	public abstract Object undo() throws Exception;

	public Object redo() throws Exception {
		return null;
	}

	@Override
	public Object execute(boolean notifyManager) throws Exception {
		// A false argument skips registration, so the manager never learns of the action; the
		// undone flag is reset either way.
		if (notifyManager) {
			UndoManager.register(this);
		}
		setUndone(false);
		return null;
	}

	@Override
	public void dispose() {
		// by default, do nothing
	}
}
