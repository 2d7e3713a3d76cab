/*
 * Checks how UndoHistory tracks the saved state as edits are posted, committed, undone, redone and
 * discarded, and how a begin/end group acts as one undo step. Each edit is made by set, which
 * changes the shared value at once and returns an edit that can restore it.
 */
package esign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.undo.AbstractUndoableEdit;

import org.junit.jupiter.api.Test;

/** The saved/dirty state of the undo history across undo and redo, and edit groups. */
class UndoHistoryTest {

    /**
     * The state every edit from set changes and restores.
     */
    int value;

    /**
     * Applies the new value at once and returns an edit that switches between the old and new
     * values. The super calls keep AbstractUndoableEdit's undo/redo state checks.
     */
    AbstractUndoableEdit set(int newValue) {
        final int old = value;
        value = newValue;
        return new AbstractUndoableEdit() {
            public void undo() { super.undo(); value = old; }
            public void redo() { super.redo(); value = newValue; }
        };
    }

    @Test
    void undoAndRedoBackToTheSavedStateMakeItCleanAgain() {
        UndoHistory history = new UndoHistory();
        assertTrue(history.isSaved());

        history.postEdit(set(1));
        assertFalse(history.isSaved());
        // commit marks the current position as saved.
        history.commit();
        assertTrue(history.isClean());

        history.postEdit(set(2));
        assertFalse(history.isUnchanged());
        history.undo();
        // Undoing back to the committed position makes the history saved again. One step further
        // back, or a redo past it, makes it unsaved.
        assertTrue(history.isSaved());
        history.undo();
        assertFalse(history.isSaved());
        history.redo();
        assertTrue(history.isSaved());
        history.redo();
        assertFalse(history.isSaved());
        assertEquals(2, value);
    }

    @Test
    void theSavedStateIsLostWhenANewEditReplacesItsBranch() {
        UndoHistory history = new UndoHistory();
        history.postEdit(set(1));
        history.commit();
        history.undo();
        // A new edit after an undo drops the branch that held the saved position, so undo never
        // gets back to it.
        history.postEdit(set(3));
        history.undo();
        assertFalse(history.isSaved());
    }

    @Test
    void discardingTheEditsKeepsTheState() {
        UndoHistory history = new UndoHistory();
        history.postEdit(set(1));
        // Discarding the edits keeps the flag as it was. Only markUnmodified and markModified
        // change it.
        history.discardAllEdits();
        assertFalse(history.isSaved());
        history.markUnmodified();
        history.discardAllEdits();
        assertTrue(history.isSaved());
        history.markModified();
        assertFalse(history.isSaved());
    }

    @Test
    void aGroupIsOneNamedStep() {
        UndoHistory history = new UndoHistory();
        history.beginEdit();
        assertEquals(1, history.getUpdateLevel());
        history.postEdit(set(1));
        history.postEdit(set(2));
        assertTrue(history.hasEdits());
        history.setPresentationName("Paste");
        // Naming the group closes it: the update level is back to 0 after setPresentationName.
        assertEquals(0, history.getUpdateLevel());
        assertTrue(history.getUndoPresentationName().endsWith("Paste"));
        // One undo reverts both edits in the group, bringing value back to 0.
        history.undo();
        assertEquals(0, value);
        assertFalse(history.canUndo());

        history.beginEdit();
        // A cancelled group and an empty group leave nothing to undo.
        history.cancelEdit();
        history.beginEdit();
        history.endEdit(null);
        assertFalse(history.canUndo());
    }
}
