package esign;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Stack;

/**
 * A stack of executed commands which supports undo and redo.
 * 
 * @see Command2
 * @see CommandStackListener
 */
public class CommandStack {

	/**
	 * The listeners
	 */
	private List executeListeners = new ArrayList();

	public List listeners = new ArrayList();

	/**
	 * Stack of Commands available for <code>redo()</code> operations.
	 */
	private Stack redoStack = new Stack();

	/**
	 * The <i>save level</i>. If the current undoable Command is at the save
	 * level, then the stack is not dirty; otherwise it is dirty.
	 */
	private int saveLevel = 0;

	/**
	 * Stack of Commands available for <code>undo()</code> operations.
	 */
	private Stack undoStack = new Stack();

    /**
     * The maximum number of elements in the undo stack.
     */
    public int maxSize = 0;

	/**
	 * Add a listener to this CommandStack. The listener will be notified
	 * before and after each execute, redo and undo.
	 * 
	 * @param listener
	 *            the CommandStackEventListener
	 */
	public final void addExecuteListener(CommandStackEventListener listener) {
		executeListeners.add(listener);
	}

	/**
	 * Add a listener to this CommandStack. The listener will be notified after
	 * the CommandStack has been modified, via a callback to
	 * commandStackChanged().
	 * 
	 * @param listener
	 *            the CommandStackListener
	 */
	public final void addListener(CommandStackListener listener) {
		listeners.add(listener);
	}

	/**
	 * Returns <code>true</code> if this CommandStack has a Command that can be
	 * redone.
	 * 
	 * @return <code>true</code> if a redo operation would be successful
	 */
	public final boolean canRedo() {
		if (!redoStack.isEmpty()) 
            return true;
		return false;
	}

	/**
	 * Returns <code>true</code> if this CommandStack has a Command that can be
	 * undone.
	 * 
	 * @return <code>true</code> if an undo operation would be successful
	 */
	public final boolean canUndo() {
		if (undoStack.size() == 0)
			return false;
		return ((Command2) undoStack.lastElement()).canUndo();
	}

	/**
	 * If the Command passed in can be executed, it is placed on the
	 * undoStack and executed. The CommandStack is responsible for disposing the
	 * Command when it is done.
	 * 
	 * @param command
	 *            the Command to be executed
	 */
	public final void execute(Command2 command) {
		if (command == null || !command.canExecute()) 
            return;
		disposeRedoStack();
		fireStackEvent(command, 1);
		try {
			command.execute();
			if (maxSize > 0) {
				while (undoStack.size() >= maxSize) {
					Command2 first = (Command2) undoStack.remove(0);
					first.dispose();
					if (saveLevel > -1)
						saveLevel--;
				}
			}
			if (saveLevel > undoStack.size()) 
                saveLevel = -1;
			undoStack.push(command);
			notifyListeners();
		} finally {
			fireStackEvent(command, 8);
		}
	}

	/**
	 * Flushes this stack, which disposes all Commands on both the redo and undo
	 * Stack, leaving this CommandStack not {@link #isDirty() dirty}.
	 */
	public final void flush() {
		disposeRedoStack();
		disposeUndoStack();
		saveLevel = 0;
		notifyListeners();
	}

	/**
	 * Dispose all of the Commands on the redoStack, which is flushed. Disposed
	 * commands are not placed on the undoStack.
	 */
	private void disposeRedoStack() {
		while (!redoStack.isEmpty())
			((Command2) redoStack.pop()).dispose();
	}

	/**
	 * Dispose all of the Commands on the undoStack, which is flushed.
	 */
	private void disposeUndoStack() {
		while (!undoStack.isEmpty())
			((Command2) undoStack.pop()).dispose();
	}

	/**
	 * Returns the Command on top of the redoStack, if any.
	 * 
	 * @return the next Command to be re-done
	 */
	public final Command2 peekRedo() {
		if (redoStack.isEmpty())
			return null;
		return (Command2) redoStack.peek();
	}

	/**
	 * Returns the Command on top of the undoStack, if any.
	 * 
	 * @return the next Command to be undone
	 */
	public final Command2 peekUndo() {
		if (undoStack.isEmpty())
			return null;
		return (Command2) undoStack.peek();
	}

	/**
	 * Returns <code>true</code> if this CommandStack has been modified since
	 * the last time markSaved() was called. The save location is reset
	 * whenever flush() is called.
	 * 
	 * @return the saved state of this CommandStack
	 */
	public final boolean isDirty() {
		if (undoStack.size() != saveLevel) {
			return true;
		}
		return false;
	}

	/**
	 * Marks the current state of this CommandStack as saved. This changes the
	 * return value of isDirty() until the stack is modified again.
	 */
	public final void markSaved() {
		saveLevel = undoStack.size();
		notifyListeners();
	}

	/**
	 * Notifies all listeners of a state change
	 */
	public final void notifyListeners() {
		final EventObject event = new EventObject(this);
		for (int i = 0; i < listeners.size(); i++) {
			((CommandStackListener) listeners.get(i)).commandStackChanged();
		}
	}

	/**
	 * Notify all execute listeners of an event. This method is called
	 * before and after a command is executed, redone or undone.
	 * 
	 * @param eventType
	 *            an <code>int</code> defining the type of event
	 */
	public final void fireStackEvent(Command2 command, int eventType) {
		CommandStackEvent event = new CommandStackEvent(this, command, eventType);
		for (int i = 0; i < executeListeners.size(); i++) {
			((CommandStackEventListener) executeListeners.get(i)).stackChanged(event);
		}
	}

	/**
	 * If the redoStack is not empty, the top Command on the redoStack is
	 * executed (redone), and is placed back on the undoStack.
	 */
	public final void redo() {
		if (!canRedo()) 
            return;

		Command2 command = (Command2) redoStack.pop();
		fireStackEvent(command, 2);
		try {
			command.redo();
			undoStack.push(command);
			notifyListeners();
		} finally {
			fireStackEvent(command, 16);
		}
	}

	/**
	 * Remove a listener to this CommandStack.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public final void removeListener(CommandStackListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The top Command is removed from the undoStack, and undone. The Command is
	 * the placed on the redoStack.
	 */
	public final void undo() {
		Command2 command = (Command2) undoStack.pop();
		fireStackEvent(command, 4);
		try {
			command.undo();
			redoStack.push(command);
			notifyListeners();
		} finally {
			fireStackEvent(command, 32);
		}
	}

}
