// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

/** Kept in the user data of its parent's Java 3D group. */
public class TouchSensor extends Node {
    public TouchSensor(Loader loader) {
        super(loader);
        f("enabled", new SFBool(true));
    }
}
