/*
 * Applies one Boolean value to a property of a single object or of every object in a
 * multi-selection, calling the editor's getter and setter by reflection. The first execute reads
 * and stores each object's old value before it sets the new one. Undo writes the stored values
 * back from the last object to the first, and redo only sets the new value again. After each
 * change, the multi-selection or the single object refreshes its representations.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.MultiSelection;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.editor.BooleanEditor;
import com.belretra.util.AbstractUndoableAction;

import java.lang.reflect.Method;
import java.util.List;

public class BooleanEditorAction extends AbstractUndoableAction {

	public MultiSelection multiSelection;
	public RoomObject[] objects;
	public String description;

	public Boolean value;
	/**
	 * Filled by applyValues with one entry per object at the same index, so undo relies on a prior
	 * execute.
	 */
	public Boolean[] oldValues = null;

	public Method getMethod;
	public Method setMethod;

	public BooleanEditorAction(BooleanEditor editor, Boolean booleanValue) {

		multiSelection = editor.getMultiSelection();
		// Without a multi-selection, the action targets only the editor's own room object.
		if (multiSelection != null) {
			List selection = multiSelection.getObjects();
			int n = selection.size();
			objects = new RoomObject[n];
			for (int i = 0; i < n; i++)
				objects[i] = (RoomObject)selection.get(i);
		} else {
			objects = new RoomObject[1];
			objects[0] = editor.getRoomObject();
		}

		// The undo text is the display label looked up from the editor's parameter.
		description = PropertiesPanel.getString(editor.getParameter());

		getMethod = editor.getGetMethod();
		setMethod = editor.getSetMethod();
		value = booleanValue;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#getDescription()
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#undo()
	 */
	@Override
	public Object undo() throws Exception {
		Boolean values[] = new Boolean[1];
		for (int i = objects.length - 1; i >= 0; i--) {
			RoomObject object = objects[i];
			// Each object gets back its own recorded value, so a selection whose values were mixed
			// returns to that mixed state.
			values[0] = new Boolean(oldValues[i].booleanValue());
			setMethod.invoke(object, values);
		}

		if (multiSelection != null) {
			multiSelection.updateRepresentations();
		} else {
			objects[0].updateRepresentations();
		}
		setUndone(true);
		return null;
	}

	/**
	 * Overridable so that subclasses can record extra state together with the old values. The
	 * getter is invoked with no arguments and its result is cast to Boolean.
	 */
	public void applyValues() throws Exception {
		Boolean value = new Boolean(this.value.booleanValue());
		Boolean values[] = new Boolean[] {value};

		oldValues = new Boolean[objects.length];
		for (int i = 0; i < objects.length; i++) {
			RoomObject object = objects[i];
			Boolean oldValue = (Boolean)getMethod.invoke(object, (Object[])null);
			oldValues[i] = oldValue;

			setMethod.invoke(object, values);
		}
	}

	/* (non-Javadoc)
	 * @see com.belretra.util.AbstractUndoableAction#execute(boolean)
	 */
	@Override
	public Object execute(boolean redo) throws Exception {
		if (!isUndone()) {
			applyValues();
		} else {
			// On redo the old values are already stored, so only the setter runs.
			Boolean value = new Boolean(this.value.booleanValue());
			Boolean values[] = new Boolean[] {value};

			for (int i = 0; i < objects.length; i++) {
				RoomObject object = objects[i];
				setMethod.invoke(object, values);
			}
		}

		if (multiSelection != null) {
			multiSelection.updateRepresentations();
		} else {
			objects[0].updateRepresentations();
		}
		super.execute(redo);
		setUndone(false);
		return null;
	}

}
