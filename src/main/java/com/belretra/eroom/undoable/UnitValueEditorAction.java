package com.belretra.eroom.undoable;

import com.belretra.eroom.MultiSelection;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.editor.UnitValueEditor;
import com.belretra.unit.UnitValue;
import com.belretra.util.AbstractUndoableAction;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * An undoable action for UnitValueEditor.
 *
 */
public class UnitValueEditorAction
    extends AbstractUndoableAction
{
    public RoomObject[] targets;
    public MultiSelection selection;
    public Method getMethod;
    public Method setMethod;
    public UnitValue newValue;
    public UnitValue[] oldValues = null;
    public String description;
    public boolean hasOldValues;

    /**
     * Construct an UnitValueEditorAction.  If you use this constructor,
     * the action reads the old values from the RoomObjects when it is
     * first executed.
     *
     * @param source the editor containing this action.
     * @param newValue the new value set
     */
    public UnitValueEditorAction(UnitValueEditor source, UnitValue newValue)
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
	    // Without a selection there is exactly one target, which the update step below relies on.
	    targets = new RoomObject[1];
	    targets[0] = source.getRoomObject();
	}
	description = PropertiesPanel.getString(source.getParameter());
	getMethod = source.getGetMethod();
	setMethod = source.getSetMethod();
	// Keep a private copy so later changes to the caller's value do not alter what execute and
	// redo apply.
	this.newValue = newValue.copy();
	this.hasOldValues = false;
    }

    /**
     * Construct an UnitValueEditorAction.  If you use this constructor,
     * you must provide the old value of the UnitValue.
     *
     * @param source the editor containing this action.
     * @param newValue the new value set
     * @param oldValue the old value set
     */
    public UnitValueEditorAction(UnitValueEditor source, UnitValue newValue,
				 UnitValue oldValue)
    {
	// All targets share the single supplied oldValue instance; undo copies it per target before
	// setting it.
	this(source, newValue);
	this.oldValues = new UnitValue[targets.length];
	Arrays.fill(this.oldValues, oldValue);
	hasOldValues = true;
    }

    @Override
    public String getDescription() {
	return description;
    }

    @Override
    public Object undo() 
	throws Exception
    {
	UnitValue[] arr = new UnitValue[1];
	// Restores targets in reverse of the order execute set them.
	for (int i = targets.length - 1; i >= 0; i--) {
	    RoomObject target = targets[i];
	    arr[0] = oldValues[i].copy();
	    setMethod.invoke(target, arr);
	} 
	if (selection != null) {
	    selection.updateRepresentations();
	}
	else {
	    targets[0].updateRepresentations();
	}
	setUndone(true);
	return null;
    }

    @Override
    public Object execute(boolean firstExecution)
	throws Exception
    {
	if (!isUndone()) {
	    // When old values were supplied, the first execution sets nothing on the targets and only
	    // refreshes representations.
	    if (!hasOldValues) {
		// One copy is passed to every target, so all targets receive the same instance.
		UnitValue newValueClone = newValue.copy();
		UnitValue[] arr = new UnitValue[1];
		arr[0] = newValueClone;
		oldValues = new UnitValue[targets.length];
		for (int i = 0; i < targets.length; i++) {
		    RoomObject target = targets[i];
		    oldValues[i] = (UnitValue)getMethod.invoke(
							target, (Object[])null);
		    // A getter returning null throws here.
		    oldValues[i] = oldValues[i].copy();
		    setMethod.invoke(target, arr);
		}
	    }
	}
	else {
	    // Redo after undo always reapplies newValue, whichever constructor was used.
	    UnitValue newValueClone = newValue.copy();
	    UnitValue[] arr = new UnitValue[1];
	    arr[0] = newValueClone;
	    for (int i = 0; i < targets.length; i++) {
		RoomObject target = targets[i];
		setMethod.invoke(target, arr);
	    }
	}
	if (selection != null) {
	    selection.updateRepresentations();
	}
	else {
	    targets[0].updateRepresentations();
	}
	
	super.execute(firstExecution);

	setUndone(false);
	return null;
    }
}
