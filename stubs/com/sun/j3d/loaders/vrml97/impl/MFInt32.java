// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class MFInt32 extends Field {
    public int size;
    int[] v = new int[0];

    public void d(int[] values) {
        System.arraycopy(v, 0, values, 0, size);
    }

    public void setValue(int[] values) {
        v = (int[]) values.clone();
        size = v.length;
        changed();
    }

    void parse(Parser p) {
        float[] f = p.floats(1);
        v = new int[f.length];
        for (int i = 0; i < f.length; i++)
            v[i] = (int) f[i];
        size = v.length;
    }
}
