/*
 * Wraps an UndoableAction so that a Swing undo history can hold it. Undo and redo first let
 * AbstractUndoableEdit check and flip its state, then call the action. Any exception the action
 * throws becomes the Swing undo or redo exception, with the cause kept. Dying also disposes the
 * action.
 */
package esign;

import com.belretra.util.UndoableAction;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Puts an UndoableAction of com.belretra.util.UndoManager into an UndoHistory.
 */
public final class UndoableActionEdit extends AbstractUndoableEdit
{
    public UndoableActionEdit(UndoableAction action)
    {
        this.action = action;
    }

    public void undo() throws CannotUndoException
    {
        // The state check comes before the action, so a call in the wrong state throws without
        // running the action.
        super.undo();
        try
        {
            action.undo();
        }
        catch (Exception e)
        {
            throw (CannotUndoException)new CannotUndoException().initCause(e);
        }
    }

    public void redo() throws CannotRedoException
    {
        super.redo();
        try
        {
            action.execute(false);
        }
        catch (Exception e)
        {
            throw (CannotRedoException)new CannotRedoException().initCause(e);
        }
    }

    public boolean canUndo()
    {
        // Undo needs both the edit's own state and the action to allow it.
        return super.canUndo() && action.canUndo();
    }

    public String getPresentationName()
    {
        return action.getDescription();
    }

    public void die()
    {
        super.die();
        action.dispose();
    }

    private final UndoableAction action;
}
