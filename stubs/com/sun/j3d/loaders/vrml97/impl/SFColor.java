// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class SFColor extends Field {
    public float[] a_24;

    public SFColor(float r, float g, float b) {
        a_24 = new float[] {r, g, b};
    }

    public void setValue(float[] color) {
        System.arraycopy(color, 0, a_24, 0, 3);
        changed();
    }

    void parse(Parser p) {
        p.numbers(a_24);
    }
}
