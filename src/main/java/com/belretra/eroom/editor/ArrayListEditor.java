/*
 * Specializes the key-value combo box editor only in its item renderer, a single
 * ArrayListCellRenderer kept in a static field and shared by the instances.
 */
package com.belretra.eroom.editor;

import com.belretra.eroom.Parameter;
import com.belretra.eroom.RoomObject;

import java.lang.reflect.Method;

import javax.swing.ListCellRenderer;

/**
 * An ArrayList combo box editing implementation.
 */
public class ArrayListEditor extends KeyValueEditor {
    public static ArrayListCellRenderer sharedCellRenderer;

    public ArrayListEditor(RoomObject roomObject, Parameter parameter, Method getter) {
        super(roomObject, parameter, getter);
    }

    @Override
    public final ListCellRenderer createRenderer() {
        // Runs from the KeyValueEditor constructor; the first call that finds no renderer builds
        // it from that editor's room pattern manager, and later editors reuse it.
        if ( sharedCellRenderer == null )
            sharedCellRenderer = new ArrayListCellRenderer(roomObject.getRoom().getPatternManager());
        return sharedCellRenderer;
    }
}
