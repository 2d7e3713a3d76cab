// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Vector3f;

public class Transform extends Group {
    public Transform(Loader loader) {
        super(loader);
        f("translation", new SFVec3f(0, 0, 0));
        f("rotation", new SFRotation());
        f("scale", new SFVec3f(1, 1, 1));
        f("scaleOrientation", new SFRotation());
        f("center", new SFVec3f(0, 0, 0));
    }

    javax.media.j3d.Group create() {
        TransformGroup t = new TransformGroup();
        t.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        t.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        return t;
    }

    void update() {
        // T * C * R * SR * S * -SR * -C
        float[] c = ((SFVec3f) b("center")).value, so = ((SFRotation) b("scaleOrientation")).x;
        Transform3D m = t(((SFVec3f) b("translation")).value, 1);
        m.mul(t(c, 1));
        m.mul(r(((SFRotation) b("rotation")).x, 1));
        m.mul(r(so, 1));
        Transform3D s = new Transform3D();
        float[] sc = ((SFVec3f) b("scale")).value;
        s.setScale(new javax.vecmath.Vector3d(sc[0], sc[1], sc[2]));
        m.mul(s);
        m.mul(r(so, -1));
        m.mul(t(c, -1));
        ((TransformGroup) impl).setTransform(m);
    }

    static Transform3D t(float[] v, float sign) {
        Transform3D t = new Transform3D();
        t.setTranslation(new Vector3f(sign * v[0], sign * v[1], sign * v[2]));
        return t;
    }

    static Transform3D r(float[] r, float sign) {
        Transform3D t = new Transform3D();
        if (r[0] != 0 || r[1] != 0 || r[2] != 0)
            t.setRotation(new AxisAngle4f(r[0], r[1], r[2], sign * r[3]));
        return t;
    }
}
