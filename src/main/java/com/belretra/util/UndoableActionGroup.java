package com.belretra.util;

import java.util.Vector;

/**
* An action made of the actions registered between begin() and end(); they
* are undone in reverse order and executed again in their order.
*/

public class UndoableActionGroup extends AbstractUndoableAction {
    private String description;
    private Vector actions = new Vector();
    private UndoableActionGroup outerGroup;

    public UndoableActionGroup(String description) {
        this.description = description;
    }

    public void addAction(UndoableAction action) {
        actions.addElement(action);
    }

    /**
    * From now on actions registered with the UndoManager go into this group.
    */
    public void begin() {
        UndoManager manager = UndoManager.getInstance();
        outerGroup = manager.currentGroup;
        manager.currentGroup = this;
    }

    public void end() {
        UndoManager.getInstance().currentGroup = outerGroup;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Object execute(boolean notifyManager) throws Exception {
        if (isUndone()) {
            for (int i = 0; i < actions.size(); i++) {
                ((UndoableAction) actions.elementAt(i)).execute(false);
            }
        }
        return super.execute(notifyManager);
    }

    @Override
    public Object undo() throws Exception {
        for (int i = actions.size() - 1; i >= 0; i--) {
            ((UndoableAction) actions.elementAt(i)).undo();
        }
        setUndone(true);
        return null;
    }

    @Override
    public void dispose() {
        for (int i = 0; i < actions.size(); i++) {
            ((UndoableAction) actions.elementAt(i)).dispose();
        }
    }
}
