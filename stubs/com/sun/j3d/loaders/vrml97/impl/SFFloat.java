// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class SFFloat extends Field {
    public float value;

    public SFFloat(float value) {
        this.value = value;
    }

    public void setValue(float value) {
        this.value = value;
        changed();
    }

    void parse(Parser p) {
        value = p.number();
    }
}
