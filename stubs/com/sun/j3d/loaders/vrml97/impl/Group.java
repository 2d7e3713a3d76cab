// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import java.util.Vector;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.SceneGraphObject;

public class Group extends Node {
    javax.media.j3d.Group impl;
    String childField = "children";

    public Group(Loader loader) {
        super(loader);
        f("children", new MFNode());
    }

    javax.media.j3d.Group create() {
        return new BranchGroup();
    }

    public SceneGraphObject a() {
        return impl;
    }

    public void a_7() {
        impl = create();
        impl.setCapability(javax.media.j3d.Group.ALLOW_CHILDREN_READ);
        impl.setCapability(javax.media.j3d.Group.ALLOW_CHILDREN_WRITE);
        impl.setCapability(javax.media.j3d.Group.ALLOW_CHILDREN_EXTEND);
        impl.setCapability(javax.media.j3d.Node.ENABLE_PICK_REPORTING);
        if (impl instanceof BranchGroup)
            impl.setCapability(BranchGroup.ALLOW_DETACH);
        children();
        update();
    }

    /** Only a change of the children rebuilds the Java 3D children; other fields update in place. */
    public void a(String eventIn, double time) {
        if (childField.equals(eventIn))
            children();
        super.a(eventIn, time);
    }

    void children() {
        impl.removeAllChildren();
        Vector sensors = null;
        BaseNode[] c = ((MFNode) b(childField)).b;
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof TouchSensor) {
                if (sensors == null)
                    sensors = new Vector();
                sensors.add(c[i]);
            } else if (c[i].a() instanceof javax.media.j3d.Node) {
                BranchGroup h = c[i].holder();
                if (h.getParent() != null)
                    h.detach();
                impl.addChild(h);
            }
        }
        impl.setUserData(sensors);
    }
}
