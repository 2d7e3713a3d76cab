// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.Shape3D;

public class Shape extends Node {
    private Shape3D impl;
    private javax.media.j3d.Appearance plain;

    public Shape(Loader loader) {
        super(loader);
        f("appearance", new SFNode());
        f("geometry", new SFNode());
    }

    public SceneGraphObject a() {
        return impl;
    }

    /** Sets the geometry in place; this replacement always lets the caller set the field. */
    public boolean a(Geometry g) {
        return false;
    }

    public void a_7() {
        impl = new Shape3D();
        impl.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        impl.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        impl.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        impl.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        plain = new javax.media.j3d.Appearance();
        plain.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0));
        update();
    }

    void update() {
        BaseNode app = ((SFNode) b("appearance")).e, geo = ((SFNode) b("geometry")).e;
        impl.setAppearance(app instanceof Appearance ? ((Appearance) app).impl : plain);
        impl.setGeometry(geo instanceof Geometry ? ((Geometry) geo).impl : null);
    }

    void childChanged() {
        update();
    }
}
