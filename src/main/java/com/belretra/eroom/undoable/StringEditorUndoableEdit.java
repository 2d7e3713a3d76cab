/*
 * Sets a string property on one or more room objects through reflected getter and setter methods
 * supplied by a StringEditor, as a Swing UndoableEdit. beginEdit itself applies the new value
 * after saving each target's prior value, and endEdit does nothing. changed tells whether any
 * target held a different string, so a caller can drop an edit that altered nothing. undo and redo
 * write back the saved or the new strings, then refresh the selection's representations, or the
 * single target's when there is no selection.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.MultiSelection;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.editor.StringEditor;

import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An UndoableEdit for StringEditor.
 *
 */
public class StringEditorUndoableEdit
    extends AbstractUndoableEdit
{
    private static Logger log =
	Logger.getLogger("com.belretra.eroom.undoable."+
			 "StringEditorUndoableEdit");
    public RoomObject[] targets;
    public MultiSelection selection;
    public Method getMethod;
    public Method setMethod;
    public String value;
    public String[] oldValues = null;
    public String description;

    /**
     * Construct a StringEditorUndoableEdit.
     *
     */
    public StringEditorUndoableEdit(StringEditor source, String value)
    {
	this.value = value;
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
	getMethod = source.getGetMethod();
	setMethod = source.getSetMethod();
    }

    @Override
    public String getPresentationName() {
	return description;
    }

    public void beginEdit() {
	String[] arr = new String[1];
	arr[0] = value;
	oldValues = new String[targets.length];
	for (int i = 0; i < targets.length; i++) {
	    RoomObject target = targets[i];
	    // A failing call is logged and the loop goes on, so one bad target does not stop the rest.
	    try {
		oldValues[i] = (String)getMethod.invoke(target, (Object[])null);
		setMethod.invoke(target, arr);
	    }
	    catch (Exception e) {
		log.log(Level.SEVERE, "cannot invoke method", e);
	    }
	}
    }

    public void endEdit() {
    }

    /**
     * Whether or not the edited string property of any target was changed.
     */
    public boolean changed() {
	for (int i = 0; i < oldValues.length; i++) {
	    // With old values "a" and "b" and a value of "a", the second entry differs and the result
	    // is true; the result is false only when every old value equals value.
	    if (!value.equals(oldValues[i])) {
		return true;
	    }
	}
	return false;
    }

    @Override
    public void undo() throws CannotUndoException {
	// super.undo throws CannotUndoException before any setter runs if the edit cannot be undone.
	super.undo();
	String[] arr = new String[1];
	for (int i = 0; i < targets.length; i++) {
	    RoomObject target = targets[i];
	    arr[0] = oldValues[i];
	    try {
		setMethod.invoke(target, arr);
	    }
	    catch (Exception e) {
		log.log(Level.SEVERE, "cannot invoke method", e);
	    }
	}	
	if (selection != null) {
	    selection.updateRepresentations();
	}
	else {
	    // Without a selection, targets holds only the editor's room object, at index 0.
	    targets[0].updateRepresentations();
	}
    }

    @Override
    public void redo() throws CannotRedoException {
	super.redo();
	String[] arr = new String[1];
	arr[0] = value;
	for (int i = 0; i < targets.length; i++) {
	    RoomObject target = targets[i];
	    try {
		setMethod.invoke(target, arr);
	    }
	    catch (Exception e) {
		log.log(Level.SEVERE, "cannot invoke method", e);
	    }
	}
	if (selection != null) {
	    selection.updateRepresentations();
	}
	else {
	    targets[0].updateRepresentations();
	}
    }
}
