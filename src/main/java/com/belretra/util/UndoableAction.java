package com.belretra.util;

/**
* An action that can be undone; kept on the undo stack of the UndoManager.
*/

public interface UndoableAction {

    /**
    * Executes (or, after undo, re-executes) the action.
    * @param notifyManager true to register the action with the UndoManager
    */
    Object execute(boolean notifyManager) throws Exception;

    Object undo() throws Exception;

    String getDescription();

    boolean canUndo();

    /**
    * Releases what the action holds when it leaves the undo stack.
    */
    void dispose();
}
