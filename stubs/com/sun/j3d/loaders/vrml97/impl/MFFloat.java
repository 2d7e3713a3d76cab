// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class MFFloat extends Field {
    float[] v;
    int width = 1;

    public MFFloat(float[] v) {
        this.v = v;
    }

    public int getSize() {
        return v.length / width;
    }

    public float a(int i) {
        return v[i];
    }

    public void b(float[] values) {
        System.arraycopy(v, 0, values, 0, v.length);
    }

    public void setValue(float[] values) {
        v = values == null ? new float[0] : (float[]) values.clone();
        changed();
    }

    void parse(Parser p) {
        v = p.floats(width);
    }
}
