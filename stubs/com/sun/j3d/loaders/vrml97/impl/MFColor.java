// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class MFColor extends MFFloat {
    public MFColor(float[] v) {
        super(v);
        width = 3;
    }

    public void a(int i, float[] color) {
        System.arraycopy(v, i * 3, color, 0, 3);
    }
}
