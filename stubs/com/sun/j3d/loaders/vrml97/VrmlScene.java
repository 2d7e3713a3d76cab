// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97;

import com.sun.j3d.loaders.SceneBase;

/** The result of VrmlLoader.load. */
public class VrmlScene extends SceneBase {
    /** the parsed scene */
    public com.sun.j3d.loaders.vrml97.impl.Scene a;

    VrmlScene(com.sun.j3d.loaders.vrml97.impl.Scene scene) {
        a = scene;
    }
}
