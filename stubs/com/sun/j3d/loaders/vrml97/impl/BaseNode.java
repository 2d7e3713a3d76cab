// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import java.util.LinkedHashSet;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.SceneGraphObject;

/** A VRML node: its fields drive a Java 3D object. */
public abstract class BaseNode {
    /** DEF name */
    public String Y;
    /** use count, kept by the viewer */
    public int ay;
    final Loader loader;
    final LinkedHashSet parents = new LinkedHashSet();
    private BranchGroup holder;

    BaseNode(Loader loader) {
        this.loader = loader;
    }

    public String getType() {
        return getClass().getSimpleName();
    }

    /** @return the Java 3D object of this node, or null */
    public SceneGraphObject a() {
        return null;
    }

    /** @return the field of the given name */
    public abstract Field b(String name);

    /** A field changed: updates the Java 3D objects of this node and of the nodes holding it. */
    public void a(String eventIn, double time) {
        update();
        Object[] p = parents.toArray();
        for (int i = 0; i < p.length; i++)
            if (p[i] != null)
                ((BaseNode) p[i]).childChanged();
    }

    /** Creates the Java 3D objects after construction. */
    public void a_7() {
        update();
    }

    void update() {
    }

    void childChanged() {
    }

    /** A detachable group holding this node's Java 3D node, for adding it to live groups. */
    BranchGroup holder() {
        if (holder == null) {
            holder = new BranchGroup();
            holder.setCapability(BranchGroup.ALLOW_DETACH);
            holder.addChild((javax.media.j3d.Node) a());
        }
        return holder;
    }
}
