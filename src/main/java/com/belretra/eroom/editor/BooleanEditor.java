package com.belretra.eroom.editor;

import com.belretra.eroom.Parameter;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.undoable.BooleanEditorAction;
import com.belretra.util.Log;
import com.belretra.util.UndoableAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JCheckBox;

/**
 * A Java checkbox editing implementation.
 * You may also instantiate this editor with a custom undoable action, supplied
 * as the parameter's valueClass, which must have a constructor that takes
 * 2 arguments, as follows:
 * <ul><li>a reference to the boolean editor (this)</li>
 * <li>a Boolean object which corresponds to the new value</li></ul>
 * This class must also implement UndoableAction.
 */
public class BooleanEditor extends Editor implements ActionListener {
    public boolean suppressEvents = false;
    public JCheckBox checkBox;
    public Method setMethod;

    public BooleanEditor(RoomObject roomObject, Parameter parameter, Method getter, String title) {
        super(roomObject, parameter, getter);

        checkBox = new JCheckBox(title);
        checkBox.addActionListener(this);
        try {
            setMethod = this.roomObject.getClass().getMethod("set" + parameter.name, new Class[]{boolean.class});
        } catch (Exception e) {
            // possible NoSuchMethodException
            Log.d(e);
        }
    }

    public void update() {
        if ( suppressEvents ) return;

        // check if the checkbox enabled state needs to be changed
        boolean newEnabledState = parameter.isEnabled();
        if ( newEnabledState != checkBox.isEnabled() && enabled )
            checkBox.setEnabled(newEnabledState);

        // check if the checkbox state (selected/not selected) corresponds to the parameter state
        Boolean value = (Boolean) get();
        boolean state = value.booleanValue();
        if ( state != checkBox.isSelected() )
            checkBox.setSelected(state);
    }

    public Component getComponent() { return checkBox; }

    public Method getSetMethod() { return setMethod; }

    public final UndoableAction createAction(Object value) throws Exception {
        UndoableAction action = null;
        Class actionClass = ((Parameter)parameter).valueClass;

        if ( actionClass != null ) {    // use the custom boolean editor action
            Constructor constructor =
                actionClass.getConstructor( new Class[] {this.getClass(), value.getClass()} );
            action = (UndoableAction) constructor.newInstance( new Object[] {this, value} );
        } else { // use the default action
            action = new BooleanEditorAction(this, (Boolean) value);
        }
        return action;
    }

    public void actionPerformed(ActionEvent event) {
        suppressEvents = true;
        try {
            Object value = new Boolean(checkBox.isSelected());
            UndoableAction action = createAction(value);
            action.execute(true);
        } catch ( Exception e ) {
            Log.d(e);
        }
        suppressEvents = false;
    }
}
