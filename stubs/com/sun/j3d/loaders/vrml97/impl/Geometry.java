// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import javax.media.j3d.GeometryArray;

/** A geometry node: builds a Java 3D GeometryArray from its fields. */
public abstract class Geometry extends Node {
    GeometryArray impl;

    Geometry(Loader loader) {
        super(loader);
        f("coord", new SFNode());
        f("coordIndex", new MFInt32());
    }

    void update() {
        impl = build();
        if (impl != null) {
            impl.setCapability(GeometryArray.ALLOW_INTERSECT);
            impl.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
            impl.setCapability(GeometryArray.ALLOW_COUNT_READ);
            impl.setCapability(GeometryArray.ALLOW_FORMAT_READ);
        }
    }

    abstract GeometryArray build();

    void childChanged() {
        a("coord", 0);
    }

    float[] points(String field) {
        BaseNode c = ((SFNode) b(field)).e;
        return c == null ? null : v(c.b("point"));
    }

    int[] index(String field) {
        return ((MFInt32) b(field)).v;
    }
}
