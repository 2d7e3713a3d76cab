// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/** Shown while bound: the viewer adds c_3 to its scene. */
public class Background extends BindableNode {
    /** the group holding the Java 3D background */
    public BranchGroup c_3;
    private javax.media.j3d.Background impl;

    public Background(Loader loader) {
        super(loader);
        f("skyColor", new MFColor(new float[] {0, 0, 0}));
        f("skyAngle", new MFFloat(new float[0]));
        f("groundColor", new MFColor(new float[0]));
        f("groundAngle", new MFFloat(new float[0]));
        String[] urls = {"backUrl", "frontUrl", "leftUrl", "rightUrl", "topUrl", "bottomUrl"};
        for (int i = 0; i < urls.length; i++)
            f(urls[i], new MFString());
    }

    public void a_7() {
        impl = new javax.media.j3d.Background();
        impl.setCapability(javax.media.j3d.Background.ALLOW_COLOR_WRITE);
        impl.setApplicationBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
        c_3 = new BranchGroup();
        c_3.setCapability(BranchGroup.ALLOW_DETACH);
        c_3.addChild(impl);
        update();
    }

    void update() {
        float[] c = new float[3];
        MFColor sky = (MFColor) b("skyColor");
        if (sky.getSize() > 0)
            sky.a(0, c);
        impl.setColor(new Color3f(c));
    }
}
