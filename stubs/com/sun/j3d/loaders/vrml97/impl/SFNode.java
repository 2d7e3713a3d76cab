// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

public class SFNode extends Field {
    public BaseNode e;

    public void c(BaseNode node) {
        e = node;
        if (node != null)
            node.parents.add(owner);
        changed();
    }

    void parse(Parser p) {
        e = p.node();
        if (e != null)
            e.parents.add(owner);
    }
}
