/*
 * Base for undoable actions issued from a VoidEditor, which carries no value of its own. The
 * constructor gathers the objects to act on and a description, and subclasses do the work. The
 * targets are every object in the editor's multi-selection, in list order, or only the editor's
 * room object when there is no selection. The description is the PropertiesPanel string for the
 * editor's parameter.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.MultiSelection;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.editor.VoidEditor;
import com.belretra.util.AbstractUndoableAction;

import java.util.List;

/**
 * An undoable action for VoidEditor.
 *
 */
public abstract class VoidEditorAction
    extends AbstractUndoableAction
{
    public RoomObject[] targets;
    public MultiSelection selection;
    public String description;

    /**
     * Construct a VoidEditorAction.
     *
     * @param source the editor containing this action.
     */
    public VoidEditorAction(VoidEditor source)
    {
	this.selection = source.getMultiSelection();
	if (selection != null) {
	    List l = selection.getObjects();
	    int n = l.size();
	    targets = new RoomObject[n];
	    for (int i = 0; i < n; i++) {
		targets[i] = (RoomObject)l.get(i);
	    }
	}
	else {
	    targets = new RoomObject[1];
	    targets[0] = source.getRoomObject();
	}
	description = PropertiesPanel.getString(source.getParameter());
    }

    @Override
    public String getDescription() {
	return description;
    }
}
