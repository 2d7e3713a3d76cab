// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import java.util.ArrayList;

/** The fields of a node in declaration order. */
public class FieldArrayList {
    public int size;
    private final ArrayList list = new ArrayList();

    void add(Field f) {
        list.add(f);
        size = list.size();
    }

    public Field a(int i) {
        return (Field) list.get(i);
    }
}
