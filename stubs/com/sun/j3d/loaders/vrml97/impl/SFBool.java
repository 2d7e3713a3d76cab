// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class SFBool extends Field {
    public boolean value;

    public SFBool(boolean value) {
        this.value = value;
    }

    public void setValue(boolean value) {
        this.value = value;
        changed();
    }

    void parse(Parser p) {
        value = p.bool();
    }
}
