// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import java.util.Hashtable;
import java.util.Vector;

/** A parsed VRML file. */
public class Scene {
    /** root nodes */
    public Vector aF = new Vector();
    /** DEF name to node */
    public Hashtable l = new Hashtable();
    /** Viewpoints */
    public Vector Q = new Vector();
    /** NavigationInfos */
    public Vector aG = new Vector();
}
