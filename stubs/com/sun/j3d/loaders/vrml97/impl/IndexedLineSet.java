// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;

public class IndexedLineSet extends Geometry {
    public IndexedLineSet(Loader loader) {
        super(loader);
    }

    GeometryArray build() {
        float[] p = points("coord");
        int[] ci = index("coordIndex");
        int n = 0;
        for (int i = 1; i < ci.length; i++)
            if (ci[i] >= 0 && ci[i - 1] >= 0)
                n++;
        if (p == null || n == 0)
            return null;
        LineArray l = new LineArray(2 * n, GeometryArray.COORDINATES);
        int k = 0;
        for (int i = 1; i < ci.length; i++)
            if (ci[i] >= 0 && ci[i - 1] >= 0) {
                l.setCoordinates(k++, p, ci[i - 1], 1);
                l.setCoordinates(k++, p, ci[i], 1);
            }
        return l;
    }
}
