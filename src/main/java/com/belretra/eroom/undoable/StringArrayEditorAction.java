/*
 * Sets an integer choice property on one or more room objects through reflected getter and setter
 * methods taken from a StringArrayEditor, and can put the earlier values back. The targets are the
 * editor's multi-selection when it has one, otherwise just its room object. The first execute
 * reads each target's old value before writing the new one; after an undo, execute only writes the
 * new value again and keeps the saved old values. undo reads oldValues, so it depends on an
 * earlier execute.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.MultiSelection;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.editor.StringArrayEditor;
import com.belretra.util.AbstractUndoableAction;

import java.lang.reflect.Method;
import java.util.List;

/**
 * An undoable action for StringArrayEditor.
 *
 */
public class StringArrayEditorAction
    extends AbstractUndoableAction
{
    public RoomObject[] targets;
    public MultiSelection selection;
    public Method getChoiceMethod;
    public Method setChoiceMethod;
    public Integer newValue;
    public Integer[] oldValues = null;
    public String description;

    /**
     * Construct an StringArrayEditorAction.
     *
     * @param source the editor containing this action.
     * @param newValue the new value set
     */
    public StringArrayEditorAction(StringArrayEditor source, Integer newValue)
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
	getChoiceMethod = source.getGetChoiceMethod();
	setChoiceMethod = source.getSetChoiceMethod();
	this.newValue = newValue;
    }

    @Override
    public String getDescription() {
	return description;
    }

    @Override
    public Object undo() 
	throws Exception
    {
	// One argument array is reused for every reflective call, with its single slot overwritten for
	// each target.
	Integer[] arr = new Integer[1];
	// Targets are restored in the reverse of the order in which execute set them.
	for (int i = targets.length - 1; i >= 0; i--) {
	    RoomObject target = targets[i];
	    arr[0] = new Integer(oldValues[i].intValue());
	    setChoiceMethod.invoke(target, arr);
	} 
	if (selection != null) {
	    selection.updateRepresentations();
	}
	setUndone(true);
	return null;
    }

    @Override
    public Object execute(boolean firstExecution)
	throws Exception
    {
	// Old values are captured only on a run that does not follow an undo, so a redo keeps the
	// original values and a second undo restores the same ones.
	if (!isUndone()) {
	    Integer newValueClone = new Integer(newValue.intValue());
	    Integer[] arr = new Integer[1];
	    arr[0] = newValueClone;
	    oldValues = new Integer[targets.length];
	    for (int i = 0; i < targets.length; i++) {
		RoomObject target = targets[i];
		oldValues[i] = (Integer)getChoiceMethod.invoke(
							target, (Object[])null);
		setChoiceMethod.invoke(target, arr);
	    }
	}
	else {
	    Integer newValueClone = new Integer(newValue.intValue());
	    Integer[] arr = new Integer[1];
	    arr[0] = newValueClone;
	    for (int i = 0; i < targets.length; i++) {
		RoomObject target = targets[i];
		setChoiceMethod.invoke(target, arr);
	    }
	}
	if (selection != null) {
	    selection.updateRepresentations();
	}
	
	// The base class's execute runs only after every target holds the new value and the selection
	// has been refreshed.
	super.execute(firstExecution);

	setUndone(false);
	return null;
    }
}
