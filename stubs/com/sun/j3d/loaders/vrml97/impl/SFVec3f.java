// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class SFVec3f extends Field {
    public float[] value;

    public SFVec3f(float x, float y, float z) {
        value = new float[] {x, y, z};
    }

    public void setValue(float[] v) {
        System.arraycopy(v, 0, value, 0, 3);
        changed();
    }

    void parse(Parser p) {
        p.numbers(value);
    }
}
