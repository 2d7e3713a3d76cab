// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class SFRotation extends Field {
    public float[] x = {0, 0, 1, 0};

    public void setValue(float[] r) {
        System.arraycopy(r, 0, x, 0, 4);
        changed();
    }

    void parse(Parser p) {
        p.numbers(x);
    }
}
