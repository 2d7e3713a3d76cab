/*
 * Edits a double parameter of a room object with a NumericField configured for three decimal
 * places, a step of 0.5 and a minimum of -Double.MAX_VALUE. update copies the getter's value into
 * the field, and an action event from the field passes the field's value to set<name>(double),
 * found reflectively at construction, on the room object or on every object of the
 * multi-selection. suppressEvents is raised during that call so update leaves the field alone
 * meanwhile.
 */
package com.belretra.eroom.editor;

import com.belretra.eroom.Parameter;
import com.belretra.eroom.RoomObject;
import com.belretra.util.Log;

import esign.NumericField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

/**
 * A double-precision editing implementation.
 */
public class DoubleEditor extends Editor implements ActionListener {
    public boolean suppressEvents = false;
    public NumericField numberField;
    public Method setMethod;

    public DoubleEditor(RoomObject roomObject, Parameter parameter, Method getter) {
        super(roomObject, parameter, getter);

        numberField = new NumericField(4);
        numberField.setDecimalPlaces(3);
        // -Double.MAX_VALUE, not Double.MIN_VALUE, is the most negative finite double, so negative
        // values are accepted.
        numberField.setMinValue(-Double.MAX_VALUE);
        numberField.step = 0.5;
        numberField.addActionListener(this);

        try {
            setMethod =
                this.roomObject.getClass().getMethod(
                    "set" + parameter.name, new Class[] { double.class });
        } catch (Exception e) {
            // possible NoSuchMethodException
            Log.d(e);
        }
    }

    public void update() {
        if (suppressEvents)
            return;

        // Assumes the getter returns a non-null Double, which is cast and unboxed directly.
        Double value = (Double) get();
        double number = value.doubleValue();
        numberField.setValue(number);
    }

    public Component getComponent() { return numberField; }

    public void actionPerformed(ActionEvent event) {
        suppressEvents = true;
        // now invoke the set method passing along the number
        try {
            double value = numberField.value;
            Method method = setMethod;
            // Boxed because Method.invoke takes Object arguments and unwraps them for the double
            // parameter.
            Object[] args = new Object[] { new Double(value) };

            // update each selected object
            if ( this.multiSelection == null )
                method.invoke(roomObject, args);
            else
                multiSelection.invokeOnAll(method, args);
        } catch ( Exception e ) {
            // Any failure, including a null setMethod when the setter was not found, is only
            // logged.
            Log.d(e);
        }
        suppressEvents = false;
    }
}
