// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.SceneGraphObject;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

public class DirectionalLight extends Node {
    private javax.media.j3d.DirectionalLight impl;

    public DirectionalLight(Loader loader) {
        super(loader);
        f("on", new SFBool(true));
        f("color", new SFColor(1, 1, 1));
        f("intensity", new SFFloat(1));
        // ambientIntensity is stored, but update never reads it, so this light adds no ambient
        // term, though VRML97 defines one.
        f("ambientIntensity", new SFFloat(0));
        f("direction", new SFVec3f(0, 0, -1));
    }

    public SceneGraphObject a() {
        return impl;
    }

    public void a_7() {
        impl = new javax.media.j3d.DirectionalLight();
        impl.setCapability(javax.media.j3d.Light.ALLOW_STATE_WRITE);
        impl.setCapability(javax.media.j3d.Light.ALLOW_COLOR_WRITE);
        impl.setCapability(javax.media.j3d.DirectionalLight.ALLOW_DIRECTION_WRITE);
        impl.setInfluencingBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
        update();
    }

    void update() {
        float[] c = ((SFColor) b("color")).a_24;
        float i = ((SFFloat) b("intensity")).value;
        impl.setEnable(((SFBool) b("on")).value);
        impl.setColor(new Color3f(c[0] * i, c[1] * i, c[2] * i));
        impl.setDirection(new Vector3f(((SFVec3f) b("direction")).value));
    }
}
