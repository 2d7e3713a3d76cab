// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class Switch extends Group {
    public Switch(Loader loader) {
        super(loader);
        childField = "choice";
        f("choice", new MFNode());
        f("whichChoice", new SFInt32(-1));
    }

    javax.media.j3d.Group create() {
        javax.media.j3d.Switch s = new javax.media.j3d.Switch();
        s.setCapability(javax.media.j3d.Switch.ALLOW_SWITCH_WRITE);
        return s;
    }

    void update() {
        int w = ((SFInt32) b("whichChoice")).value;
        ((javax.media.j3d.Switch) impl).setWhichChild(w < 0 ? javax.media.j3d.Switch.CHILD_NONE : w);
    }
}
