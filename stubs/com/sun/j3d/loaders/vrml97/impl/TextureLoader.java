// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import java.awt.Dimension;

/** Holds the largest texture size of the canvas. */
public class TextureLoader {
    static Dimension max;

    public static void a(Dimension d) {
        max = d;
    }
}
