// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class NavigationInfo extends BindableNode {
    public NavigationInfo(Loader loader) {
        super(loader);
        f("headlight", new SFBool(true));
        f("avatarSize", new MFFloat(new float[] {0.25f, 1.6f, 0.75f}));
        f("visibilityLimit", new SFFloat(0));
        f("speed", new SFFloat(1));
        f("type", new MFString());
    }
}
