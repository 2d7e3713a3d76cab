package esign;

import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The undo history of a document.
 * <p>
 * Edits posted between beginEdit() and endEdit(name) form one step of the
 * history (endEdit has the further names setPresentationName and setLabel).
 * commit() marks the current state as saved; undo and redo back to that state
 * make the document clean again.
 */
public class UndoHistory extends UndoManager
{
    // Grouping

    public synchronized void beginEdit()
    {
        if (updateLevel++ == 0)
          group = new Group();
    }

    public void postEdit(UndoableEdit edit)
    {
        if (!enabled)
          return;

        if (updateLevel == 0)
          undoableEditHappened(new UndoableEditEvent(this, edit));
        else
          group.addEdit(edit);
    }

    /** Ends the group; a group without edits leaves no step behind. */
    public void endEdit(String name)
    {
        Group edit;

        synchronized (this)
        {
            if (updateLevel == 0 || --updateLevel > 0)
              return;

            edit = group;
            group = null;
        }

        edit.end();
        edit.name = name;

        if (edit.hasEdits())
          undoableEditHappened(new UndoableEditEvent(this, edit));
    }

    public void setPresentationName(String name)
    {
        endEdit(name);
    }

    public void setLabel(String name)
    {
        endEdit(name);
    }

    /** Ends the group and records none of its edits. */
    public synchronized void cancelEdit()
    {
        if (updateLevel > 0 && --updateLevel == 0)
          group = null;
    }

    public int getUpdateLevel()
    {
        return updateLevel;
    }

    public boolean canPost()
    {
        return enabled;
    }

    /** Whether the open group holds edits. */
    public synchronized boolean hasEdits()
    {
        return group != null && group.hasEdits();
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    // Saved state

    public synchronized void commit()
    {
        modified = false;
        savedEdit = editToBeUndone();
    }

    public synchronized boolean isSaved()
    {
        return !modified && editToBeUndone() == savedEdit;
    }

    public boolean isClean()
    {
        return isSaved();
    }

    public boolean isUnchanged()
    {
        return isSaved();
    }

    public void markModified()
    {
        modified = true;
    }

    public void markUnmodified()
    {
        commit();
    }

    public synchronized void discardAllEdits()
    {
        modified = !isSaved();
        savedEdit = null;
        super.discardAllEdits();
    }

    // A group of edits with its own name

    private static final class Group extends CompoundEdit
    {
        public boolean hasEdits()
        {
            return !edits.isEmpty();
        }

        public String getPresentationName()
        {
            return (name != null) ? name : super.getPresentationName();
        }

        public String getUndoPresentationName()
        {
            return (name != null) ? UIManager.getString("AbstractUndoableEdit.undoText") + " " + name
                                  : super.getUndoPresentationName();
        }

        public String getRedoPresentationName()
        {
            return (name != null) ? UIManager.getString("AbstractUndoableEdit.redoText") + " " + name
                                  : super.getRedoPresentationName();
        }

        public String name;
    }

    // Instance data

    /** Set when the document changed in a way the history does not hold. */
    public boolean modified;

    private boolean enabled = true;
    private int updateLevel;
    private Group group;
    private UndoableEdit savedEdit;
}
