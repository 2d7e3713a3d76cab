package esign;

import com.belretra.util.Log;
import com.belretra.util.UndoManager;
import com.belretra.util.UndoableAction;

/**
 * An UndoManager dedicated for application document.<br>
 * The UndoManager method behavior is implemented here.
 */
public final class DocumentUndoManager extends UndoManager
{

	/**
	 * Sets the document editor.
	 * @param documentEditor the document editor to work on
	 */
	public DocumentUndoManager(final UndoHistory documentEditor)
	{
		this.editor = documentEditor;
		instance=this;
	}

	/**
	 * Adds a given edit to the document's undo history.
	 * @param edit the action to add
	 */
	@Override
	public final void addAction(final UndoableAction edit)
	{
		if(currentGroup!=null) currentGroup.addAction(edit);
		else { UndoableActionEdit wrapped = new UndoableActionEdit(edit); editor.beginEdit(); editor.addEdit(wrapped); editor.endEdit(null); }
	}

	/**
	 * Undoes the last edit of the document's undo history.
	 */
	@Override
	public final void undo()
	{
		undoing = true;
		try { if(editor.canUndo()) editor.undo(); } catch(Exception e) { Log.d(e); } finally { undoing = false; }
	}

	/**
	 * Redoes the next undone edit of the document's undo history.
	 */
	@Override
	public final void redo()
	{
		undoing = true;
		try { if(editor.canRedo()) editor.redo(); } catch(Exception e) { Log.d(e); } finally { undoing = false; }
	}

	/**
	 * Clears the undo history of the undoEditor.
	 */
	@Override
	public final void clearHistory()
	{
		editor.discardAllEdits();
	}

	/**
	 * Returns whether the document is marked as modified.
	 * @return true if the document is marked as modified, false otherwise.
	 */
	@Override
	public final boolean isModified()
	{
		return !editor.isSaved();
	}

	/**
	 * Sets the document to modified or resets the value.
	 * @param modified true to set the document as modified otherwise false.
	 */
	@Override
	public final void setModified(boolean modified)
	{
		if(modified) editor.markModified();
		else editor.markUnmodified();
	}

	/**
	 * Enables or disables the undo manager.
	 * @param enabled true for enabling it otherwise false. 
	 */
	@Override
	public final void setEnabled(boolean enabled)
	{
		editor.setEnabled(enabled);
	}

	// The editor of this undo history
	public UndoHistory editor;
}
