package com.belretra.eroom.editor;

import com.belretra.eroom.MultiSelection;
import com.belretra.eroom.Parameter;
import com.belretra.eroom.RoomObject;
import com.belretra.util.Log;

import java.awt.Component;
import java.lang.reflect.Method;

/**
 * Base class for property editors which are inserted into property panels to
 * allow modification of state encoded inside of a room object (based on supplied
 * meta-data.)
 * <p>
 * RoomObject's have a set of properties (Parameter parameter) and methods for
 * manipulating and retrieving state information for each property.
 */
public abstract class Editor {
    /**
     * A reference to the RoomObject the editor is adjusting; the first selected
     * object if a MultiSelection was supplied.
     */
    public RoomObject roomObject;

    /**
     * The multi selection object, or null if the editor applies to a single
     * room object.
     */
    public MultiSelection multiSelection = null;
    /**
     * A reference to the Parameter the editor is adjusting.
     */
    public Parameter parameter;
    /**
     * The getter method of the parameter.
     */
    public Method getterMethod;
    /**
     * When disabled property state changes are not passed to the wrapped component.
     */
    public boolean enabled = true;


    public Editor(RoomObject roomObject, Parameter parameter, Method getter) {
        this.roomObject = roomObject;
        this.parameter = parameter;
        this.getterMethod = getter;

        // a multi selection is read through its first object
        if ( this.roomObject instanceof MultiSelection ) {
            multiSelection = (MultiSelection) this.roomObject;
            this.roomObject = multiSelection.first();
        }
    }

    /**
     * When disabled, the component is configured as disabled and no longer
     * follows the enabled state of the parameter.
     *
     * @param	b true to enable the editor
     */
    public void setEnabled(boolean b) {
        this.enabled = b;
        getComponent().setEnabled(b);
    }

    /**
     * @return the room object
     */
    public RoomObject getRoomObject() { return roomObject; }

    /**
     * @return the parameter
     */
    public Parameter getParameter() { return parameter; }

    /**
     * @return the multi selection object, or null if not configured
     */
    public MultiSelection getMultiSelection() { return multiSelection; }

    public abstract void update();

    /**
     * @return the user interface component associated with this editor
     */
    public abstract Component getComponent();

    /**
     * @return the current property value state
     */
    public Object get() {
        Object value = null;
        try {
            value = getterMethod.invoke(roomObject, null);
        } catch ( Exception e ) {
            Log.d(e);
        }
        return value;
    }

    /**
     * @return the getter method associated with this editor
     */
    public Method getGetMethod() { return getterMethod; }

    /**
     * Clears the references held by this editor.
     */
    public void processRemoval() {
        roomObject = null;
        multiSelection = null;
        parameter = null;
        getterMethod = null;
    }
}
