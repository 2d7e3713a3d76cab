/*
 * Keeps a shared, bounded history of undoable actions, with the cursor m_index at the last applied
 * action. Adding an action drops everything after the cursor, undo steps the cursor back, and redo
 * steps it forward. savedIndex records the cursor position that counts as unmodified. While
 * currentGroup is set, new actions go to that group instead of the history, and undoing is raised
 * around undo and redo.
 */
package com.belretra.util;

import java.util.Enumeration;
import java.util.Vector;

public class UndoManager {
    public Vector listeners = new Vector();
    public Vector actions = new Vector();
    public int m_index = -1;
    public int maxActions = 10;
    /**
     * -2 never equals m_index, which stays at -1 or above, so this value makes isModified return
     * true.
     */
    public int savedIndex = -2;
    public boolean enabled = true;
    public boolean undoing = false;
    public UndoableActionGroup currentGroup = null;
    public static UndoManager instance = new UndoManager();

    public static UndoManager getInstance() {
        return instance;
    }

    public void clear() {
        m_index = -1;
        markSaved(true);
        Enumeration enm = actions.elements();
        while (enm.hasMoreElements()) {
            ((UndoableAction) enm.nextElement()).dispose();
        }
        actions.removeAllElements();
        notifyListeners(3);
    }

    public void setEnabled(boolean b) {
        if (b == this.enabled) {
            return;
        }
        this.enabled = b;
        notifyListeners(3);
    }

    /**
     * true stores -2, so the history reports modified; false stores the cursor, so it reads as
     * unmodified until the cursor moves.
     */
    public void markSaved(boolean b) {
        if (b) {
            savedIndex = -2;
        } else {
            savedIndex = m_index;
        }
    }

    public static void recordAction(UndoableAction action) {
        getInstance().addAction(action);
    }

    public void addAction(UndoableAction action) {
        if (currentGroup != null) {
            currentGroup.addAction(action);
            return;
        }
        // After undos the cursor sits before the end, so the undone tail is disposed and cut off.
        // A saved position inside that tail can no longer be reached, so it is dropped.
        if (m_index != actions.size() - 1) {
            for (int i = m_index + 1; i < actions.size(); i++) {
                UndoableAction act = (UndoableAction) actions.elementAt(i);
                act.dispose();
            }
            actions.setSize(m_index + 1);
            if (savedIndex > m_index) {
                markSaved(true);
            }
        }
        actions.addElement(action);
        m_index = actions.size() - 1;
        // Beyond maxActions the oldest entries are disposed and savedIndex shifts down with them;
        // size 11 with savedIndex 5 leaves size 10, cursor 9 and savedIndex 4.
        while (maxActions < actions.size()) {
            UndoableAction act = (UndoableAction) actions.elementAt(0);
            act.dispose();
            actions.removeElementAt(0);
            m_index = actions.size() - 1;
            savedIndex--;
        }
        notifyListeners(2);
    }

    /**
     * Undoes the current action.
     */
    public void undo() {
        if (m_index < 0) {
            return;
        }
        undoing = true;
        // The cursor moves back even if the action throws; the exception is only logged.
        try {
            ((UndoableAction) actions.elementAt(m_index--)).undo();
        } catch (Exception e) {
            Log.d(e);
        } finally {
            undoing = false;
        }
        notifyListeners(3);
    }

    /**
     * Executes the next undone action again.
     */
    public void redo() {
        if (m_index >= actions.size() - 1) {
            return;
        }
        undoing = true;
        // The next action is executed again with false, and the cursor advances even on failure.
        try {
            ((UndoableAction) actions.elementAt(++m_index)).execute(false);
        } catch (Exception e) {
            Log.d(e);
        } finally {
            undoing = false;
        }
        notifyListeners(3);
    }

    public boolean isUndoing() {
        return undoing;
    }

    public static void register(UndoableAction action) {
        recordAction(action);
    }

    /**
     * True while an undo or redo runs (set by the undo side in "undoing"):
     * actions executed meanwhile must not be recorded again.
     */
    public boolean isExecuting() {
        return undoing;
    }

    public boolean isInProgress() {
        return undoing;
    }

    public void clearHistory() {
        clear();
    }

    public void reset() {
        currentGroup = null;
        clear();
    }

    public boolean isModified() {
        return savedIndex != m_index;
    }

    public void setModified(boolean modified) {
        markSaved(modified);
    }

    private void notifyListeners(int type) {
        UndoManagerEvent e = new UndoManagerEvent(this, type);

        for (int i = 0; i < this.listeners.size(); i++) {
            listeners.elementAt(i);
        }
    }
}
