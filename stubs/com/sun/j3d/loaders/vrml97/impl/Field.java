// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

/** A field of a node; a change tells the owning node, which updates its Java 3D objects. */
public abstract class Field {
    BaseNode owner;
    String name;

    void changed() {
        if (owner != null)
            owner.a(name, 0.0);
    }

    abstract void parse(Parser p);
}
