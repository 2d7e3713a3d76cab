// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

/** A node with a binding stack in the viewer (Viewpoint, Background, NavigationInfo). */
public abstract class BindableNode extends Node {
    BindableNode(Loader loader) {
        super(loader);
        f("bind", new SFBool(false));
    }
}
