/*
 * Groups several RoomObject instances so they act as one object. Its bounds are the union of the
 * members' bounds. Its selection state is mirrored as highlighting on every member, and on each
 * object as it joins or leaves. After each single add, remove or toggle, the shared parameter list
 * is rebuilt. That list is non-empty only when all members have exactly the same class.
 * invokeOnAll calls a reflected method on every member, then refreshes representations.
 */
package com.belretra.eroom;

import esign.Bounds3D;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MultiSelection extends RoomObject {
    public List objects = new Vector();

    public boolean selected = false;

    public String getXMLTagName() {
        return "MultiSelection";
    }

    public Bounds3D getBounds() {
        // Stays null until the first member with non-null bounds, so members without bounds are
        // skipped and an empty selection yields null.
        Bounds3D resultBounds = null;
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            RoomObject roomObject = (RoomObject)iterator.next();
            Bounds3D objectBounds = roomObject.getBounds();
            if (objectBounds != null) {
                if (resultBounds == null) {
                    resultBounds = objectBounds;
                } else {
                    resultBounds = resultBounds.union(objectBounds);
                }
            }
        }
        return resultBounds;
    }

    public void setSelected(boolean selected) {
        // The local flag is what insertObject and detachObject check, so members joining later
        // inherit the current highlight state.
        super.setSelected(selected);
        this.selected = selected;
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            RoomObject roomObject = (RoomObject)iterator.next();
            roomObject.setHighlighted(selected);
        }
    }

    /**
     * Returns the member count after insertion; no duplicate check is made here.
     */
    public int addObject(RoomObject object) {
        insertObject(object);
        return objects.size();
    }

    private void insertObject(RoomObject object) {
        objects.add(object);
        if (selected == true) {
            object.setHighlighted(true);
        }

        createParameterList();
    }

    public int removeObject(RoomObject object) {
        detachObject(object);
        return objects.size();
    }

    private void detachObject(RoomObject object) {
        objects.remove(object);
        if (selected == true) {
            object.setHighlighted(false);
        }

        createParameterList();
    }

    public void removeAll() {
        if (selected == true) {
            for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
                RoomObject roomObject = (RoomObject)iterator.next();
                roomObject.setHighlighted(false);
            }
        }
        objects.clear();
    }

    /**
     * Adds the object when absent and removes it when present, e.g. toggling an existing member of
     * a three-object selection returns 2.
     */
    public int toggleObject(RoomObject object) {
        if (objects.contains(object)) {
            detachObject(object);
        } else {
            insertObject(object);
        }
        return objects.size();
    }

    public List getObjects() {
        return objects;
    }

    public RoomObject first() {
        // Throws IndexOutOfBoundsException when the selection is empty.
        return (RoomObject)objects.get(0);
    }

    public void createParameterList() {
        int size = objects.size();
        // An empty selection returns early, keeping whatever parameter list was there before.
        if (size == 0) {
            return;
        }

        // Reset first so that a mixed-class selection ends with an empty list.
        parameters = new Vector();

        RoomObject proto = first();
        for (int i = 1; i < size; i++) {
            RoomObject nextObj = (RoomObject)objects.get(i);
            // Exact class comparison, so a subclass instance counts as different from its parent.
            if (proto.getClass() != nextObj.getClass()) {
                return;
            }
        }

        parameters = proto.getParameters();
    }

    public void invokeOnAll(Method m, Object[] arguments) throws InvocationTargetException, IllegalAccessException {
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            Object object = iterator.next();

            // Every member receives the same argument array; an exception from any member stops
            // the loop before updateRepresentations runs.
            m.invoke(object, arguments);
        }
        updateRepresentations();
    }
}
