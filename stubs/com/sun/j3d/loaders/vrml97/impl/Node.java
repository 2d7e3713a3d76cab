// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import java.util.HashMap;

/** A node with named fields. */
public abstract class Node extends BaseNode {
    public FieldArrayList a_24 = new FieldArrayList();
    private final HashMap fields = new HashMap();

    Node(Loader loader) {
        super(loader);
    }

    final void f(String name, Field field) {
        field.owner = this;
        field.name = name;
        fields.put(name, field);
        a_24.add(field);
    }

    public Field b(String name) {
        return (Field) fields.get(name);
    }

    static float[] v(Field f) {
        return ((MFFloat) f).v;
    }
}
