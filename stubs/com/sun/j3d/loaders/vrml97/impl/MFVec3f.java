// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class MFVec3f extends MFFloat {
    public MFVec3f() {
        super(new float[0]);
        width = 3;
    }
}
