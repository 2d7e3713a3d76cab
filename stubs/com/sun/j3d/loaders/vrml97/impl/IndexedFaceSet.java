// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.TriangleArray;

/** Polygons split into triangle fans, one flat normal per face. texCoordLight (lightmap coordinates) is kept, not drawn. */
public class IndexedFaceSet extends Geometry {
    public IndexedFaceSet(Loader loader) {
        super(loader);
        f("texCoord", new SFNode());
        f("texCoordLight", new SFNode());
        f("texCoordIndex", new MFInt32());
        f("solid", new SFBool(true));
        f("ccw", new SFBool(true));
        f("convex", new SFBool(true));
        // build ignores creaseAngle, convex and solid: each face gets one flat normal and is
        // fanned from its first vertex. Under the VRML97 rules, normals are smoothed within the
        // crease angle, and faces may be non-convex when convex is false.
        f("creaseAngle", new SFFloat(0));
    }

    GeometryArray build() {
        float[] p = points("coord"), t = points("texCoord");
        int[] ci = index("coordIndex"), ti = index("texCoordIndex");
        if (ti.length == 0)
            ti = ci;
        boolean ccw = ((SFBool) b("ccw")).value;
        int n = 0;
        for (int s = 0, i = 0; i <= ci.length; i++)
            if (i == ci.length || ci[i] < 0) {
                n += Math.max(0, i - s - 2);
                s = i + 1;
            }
        if (p == null || n == 0)
            return null;
        TriangleArray g = new TriangleArray(3 * n, GeometryArray.COORDINATES | GeometryArray.NORMALS
                | (t != null ? GeometryArray.TEXTURE_COORDINATE_2 : 0));
        int k = 0;
        for (int s = 0, i = 0; i <= ci.length; i++)
            if (i == ci.length || ci[i] < 0) {
                float[] nv = normal(p, ci, s, i, ccw);
                for (int j = s + 1; j < i - 1; j++) {
                    int[] tri = ccw ? new int[] {s, j, j + 1} : new int[] {s, j + 1, j};
                    for (int m = 0; m < 3; m++, k++) {
                        g.setCoordinates(k, p, ci[tri[m]], 1);
                        g.setNormal(k, nv);
                        if (t != null)
                            g.setTextureCoordinates(0, k, t, ti[tri[m]], 1);
                    }
                }
                s = i + 1;
            }
        return g;
    }

    /** Newell's normal of the face ci[s..e-1] */
    private static float[] normal(float[] p, int[] ci, int s, int e, boolean ccw) {
        float x = 0, y = 0, z = 0;
        for (int i = s; i < e; i++) {
            int a = 3 * ci[i], b = 3 * ci[i + 1 < e ? i + 1 : s];
            x += (p[a + 1] - p[b + 1]) * (p[a + 2] + p[b + 2]);
            y += (p[a + 2] - p[b + 2]) * (p[a] + p[b]);
            z += (p[a] - p[b]) * (p[a + 1] + p[b + 1]);
        }
        float l = (float) Math.sqrt(x * x + y * y + z * z) * (ccw ? 1 : -1);
        return l == 0 ? new float[] {0, 0, 1} : new float[] {x / l, y / l, z / l};
    }
}
