// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import java.util.ArrayList;

public class MFNode extends Field {
    public BaseNode[] b = new BaseNode[0];

    public void c(BaseNode[] nodes) {
        b = nodes == null ? new BaseNode[0] : (BaseNode[]) nodes.clone();
        for (int i = 0; i < b.length; i++)
            b[i].parents.add(owner);
        changed();
    }

    public void i(BaseNode node) {
        BaseNode[] n = new BaseNode[b.length + 1];
        System.arraycopy(b, 0, n, 0, b.length);
        n[b.length] = node;
        c(n);
    }

    public void clear() {
        b = new BaseNode[0];
    }

    void parse(Parser p) {
        ArrayList list = new ArrayList();
        if (p.accept("[")) {
            while (!p.accept("]"))
                add(list, p.node());
        } else {
            add(list, p.node());
        }
        b = (BaseNode[]) list.toArray(new BaseNode[list.size()]);
    }

    private void add(ArrayList list, BaseNode node) {
        if (node != null) {
            list.add(node);
            node.parents.add(owner);
        }
    }
}
