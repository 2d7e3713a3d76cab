/*
 * Applies one colour to the objects a ColorEditor is editing, either every object of its
 * multi-selection or its single room object, by calling the editor's setter through reflection.
 * The first execute stores each object's previous colour, and undo writes those back. Both execute
 * and undo refresh the drawn representations afterwards.
 */
package com.belretra.eroom.undoable;

import com.belretra.eroom.MultiSelection;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.editor.ColorEditor;
import com.belretra.util.AbstractUndoableAction;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.List;

public class ColorEditorAction extends AbstractUndoableAction {
	
	public Color color;
	public Color[] oldColors = null;
	public String description;
	public RoomObject[] objects;
	public MultiSelection multiSelection;
	public Method getMethod;
	public Method setMethod;
	
	/**
	 * The objects are copied into an array here, so later changes to the multi-selection do not
	 * alter which objects this action touches.
	 */
	public ColorEditorAction(ColorEditor editor, Color color) {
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
		getMethod = editor.getGetMethod();
		setMethod = editor.getSetMethod();
		this.color = color;
	}
	
	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Object undo() throws Exception {
		Color[] values = new Color[1];
		// Requires a prior execute, since oldColors is filled only there; oldColors[i] belongs to
		// objects[i], and the objects are restored last to first.
		for (int i = objects.length - 1; i >= 0; i--) {
			RoomObject object = objects[i];
			Color oldValue = oldColors[i];
			values[0] = new Color(oldValue.getRGB());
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
	 * Each object's colour is read through getMethod before setMethod overwrites it, so
	 * oldColors[i] holds the value from just before this call.
	 */
	public final void applyNewColor() throws Exception {
		Color color2 = new Color(color.getRGB());
		Color[] values = new Color[1];
		values[0] = color2;
		oldColors = new Color[objects.length];
		for (int i = 0; i < objects.length; i++) {
			RoomObject object = objects[i];
			oldColors[i] = (Color)getMethod.invoke(object, (Object[])null);			
			setMethod.invoke(object, values);
		}
	}

	@Override
	public Object execute(boolean first) throws Exception {
		if (!isUndone()) {
			applyNewColor();
		} else {
			Color color2 = new Color(color.getRGB());
			Color[] values = new Color[1];
			values[0] = color2;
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
		
		super.execute(first);
		setUndone(false);
		return null;
	}
}
