/*
 * Sets one Integer choice value on the objects of a KeyValueEditor, either each member of its
 * multi-selection or its single room object, through the editor's reflective choice setter. The
 * first execute reads and keeps each object's previous value, and a redo reapplies the value. Undo
 * writes the kept values back, last to first.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.MultiSelection;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.editor.KeyValueEditor;
import com.belretra.util.AbstractUndoableAction;

import java.lang.reflect.Method;
import java.util.List;

public class KeyValueEditorAction extends AbstractUndoableAction {
	
	public Integer value;
	public Integer[] oldValues = null;
	public String description;
	public RoomObject[] objects;
	public MultiSelection multiSelection;
	public Method getMethod;
	public Method setMethod;

	public KeyValueEditorAction(KeyValueEditor editor, Integer value) {
		// The multi-selection is copied into an array here, fixing the set of objects for the life
		// of the action.
		multiSelection = editor.getMultiSelection();
		if (multiSelection != null) {
			List list = multiSelection.getObjects();
			int count = list.size();
			objects = new RoomObject[count];
			for (int i = 0; i < count; i++) {
				objects[i] = (RoomObject)list.get(i);
			}
		} else {
			objects = new RoomObject[1];
			objects[0] = editor.getRoomObject();
		}
		description = PropertiesPanel.getString(editor.getParameter());
		getMethod = editor.getGetChoiceMethod();
		setMethod = editor.getSetChoiceMethod();
		this.value = value;
	}
	
	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Object undo() throws Exception {
		Integer[] values = new Integer[1];
		for (int i = objects.length - 1; i >= 0; i--) {
			RoomObject object = objects[i];
			// oldValues[i] pairs with objects[i] and exists only after a first execute.
			Integer oldValue = oldValues[i];
			values[0] = new Integer(oldValue.intValue());
			setMethod.invoke(object, values);
		}
		// Only a multi-selection gets its representations refreshed; the single-object case is not
		// updated here or in execute.
		if (multiSelection != null) {
			multiSelection.updateRepresentations();
		}
		setUndone(true);
		return null;
	}

	@Override
	public Object execute(boolean first) throws Exception {
		
		// A redo skips reading, so oldValues keeps the values from before the first execute.
		if (isUndone()) {
			Integer value2 = new Integer(value.intValue());
			Integer[] values = new Integer[1];
			values[0] = value2;
			for (int i = 0; i < objects.length; i++) {
				RoomObject object = objects[i];
				setMethod.invoke(object, values);	
			}
		} else {
			Integer value2 = new Integer(value.intValue());
			Integer[] values = new Integer[1];
			values[0] = value2;
			// Each old value is fetched through getMethod before setMethod overwrites it.
			oldValues = new Integer[objects.length];
			for (int i = 0; i < objects.length; i++) {
				RoomObject object = objects[i];
				Integer objGetValue = (Integer) getMethod.invoke(object, (Object[])null);
				oldValues[i] = objGetValue;
				setMethod.invoke(object, values);
			}
		}
		
		if (multiSelection != null) {
			multiSelection.updateRepresentations();
		}
		
		super.execute(first);
		setUndone(false);
		return null;
	}
}
