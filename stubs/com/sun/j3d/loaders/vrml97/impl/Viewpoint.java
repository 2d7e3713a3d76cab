// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.SceneGraphObject;

public class Viewpoint extends BindableNode {
    private TransformGroup impl;

    public Viewpoint(Loader loader) {
        super(loader);
        f("position", new SFVec3f(0, 0, 10));
        f("orientation", new SFRotation());
        f("fieldOfView", new SFFloat(0.785398f));
        f("jump", new SFBool(true));
        f("description", new SFString(""));
    }

    /** @return the view transform */
    public SceneGraphObject a() {
        return impl;
    }

    public void a_7() {
        impl = new TransformGroup();
        impl.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        impl.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        update();
    }

    void update() {
        Transform3D m = Transform.t(((SFVec3f) b("position")).value, 1);
        m.mul(Transform.r(((SFRotation) b("orientation")).x, 1));
        impl.setTransform(m);
    }
}
