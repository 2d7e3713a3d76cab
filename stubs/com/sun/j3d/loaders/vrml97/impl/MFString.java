// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import java.util.ArrayList;

public class MFString extends Field {
    String[] v = new String[0];

    public int getSize() {
        return v.length;
    }

    public String l(int i) {
        return v[i];
    }

    public void setValue(String[] values) {
        v = values == null ? new String[0] : (String[]) values.clone();
        changed();
    }

    void parse(Parser p) {
        ArrayList list = new ArrayList();
        if (p.accept("[")) {
            while (!p.accept("]"))
                list.add(p.string());
        } else {
            list.add(p.string());
        }
        v = (String[]) list.toArray(new String[list.size()]);
    }
}
