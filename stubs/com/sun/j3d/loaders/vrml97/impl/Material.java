// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import javax.vecmath.Color3f;

public class Material extends Node {
    javax.media.j3d.Material impl;

    public Material(Loader loader) {
        super(loader);
        f("diffuseColor", new SFColor(0.8f, 0.8f, 0.8f));
        f("emissiveColor", new SFColor(0, 0, 0));
        f("specularColor", new SFColor(0, 0, 0));
        f("ambientIntensity", new SFFloat(0.2f));
        f("shininess", new SFFloat(0.2f));
        f("transparency", new SFFloat(0));
    }

    public void a_7() {
        impl = new javax.media.j3d.Material();
        impl.setCapability(javax.media.j3d.Material.ALLOW_COMPONENT_WRITE);
        update();
    }

    void update() {
        float[] d = ((SFColor) b("diffuseColor")).a_24;
        float a = ((SFFloat) b("ambientIntensity")).value;
        impl.setDiffuseColor(new Color3f(d));
        impl.setAmbientColor(new Color3f(d[0] * a, d[1] * a, d[2] * a));
        impl.setEmissiveColor(new Color3f(((SFColor) b("emissiveColor")).a_24));
        impl.setSpecularColor(new Color3f(((SFColor) b("specularColor")).a_24));
        impl.setShininess(Math.max(1, 128 * ((SFFloat) b("shininess")).value));
    }
}
