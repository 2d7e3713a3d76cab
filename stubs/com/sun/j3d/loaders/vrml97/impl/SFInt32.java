// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class SFInt32 extends Field {
    public int value;

    public SFInt32(int value) {
        this.value = value;
    }

    public void setValue(int value) {
        this.value = value;
        changed();
    }

    void parse(Parser p) {
        value = (int) p.number();
    }
}
