// Plain stand-in for old JOGL 1.1 (net.java.games.jogl, not served by any registry; JOGL 2 has another API): project and
// unproject compute with the given matrices; the tessellator hands each contour on as one polygon.
package net.java.games.jogl;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point4d;

/** Tessellation without triangulation; project and unproject compute with the given matrices. */
public class GLU {
    public static final int GLU_TESS_BEGIN = 100100, GLU_TESS_VERTEX = 100101, GLU_TESS_END = 100102;
    public static final int GLU_TESS_ERROR = 100103, GLU_TESS_WINDING_RULE = 100140, GLU_TESS_WINDING_ODD = 100130;

    public GLUtesselator gluNewTess() {
        return new GLUtesselator();
    }

    public void gluDeleteTess(GLUtesselator t) {
    }

    /**
     * The callback type is not read: one adapter receives begin, vertex and end, where GLU keeps a
     * callback per type.
     */
    public void gluTessCallback(GLUtesselator t, int which, GLUtesselatorCallbackAdapter callback) {
        t.callback = callback;
    }

    /**
     * Properties such as the winding rule are ignored.
     */
    public void gluTessProperty(GLUtesselator t, int which, double value) {
    }

    public void gluTessBeginPolygon(GLUtesselator t, Object data) {
        t.contours.clear();
    }

    public void gluTessBeginContour(GLUtesselator t) {
        t.contours.add(new ArrayList());
    }

    /**
     * The coordinates are ignored; only data is passed on.
     */
    public void gluTessVertex(GLUtesselator t, double[] coords, Object data) {
        ((List) t.contours.get(t.contours.size() - 1)).add(data);
    }

    public void gluTessEndContour(GLUtesselator t) {
    }

    /** Hands each contour on as one polygon (GL_POLYGON), holes are not cut out. */
    public void gluTessEndPolygon(GLUtesselator t) {
        for (int i = 0; t.callback != null && i < t.contours.size(); i++) {
            List c = (List) t.contours.get(i);
            t.callback.begin(9);
            for (int j = 0; j < c.size(); j++)
                t.callback.vertex(c.get(j));
            t.callback.end();
        }
        t.contours.clear();
    }

    public String gluErrorString(int error) {
        return "GLU error " + error;
    }

    private static Matrix4d m(double[] columnMajor) {
        Matrix4d m = new Matrix4d(columnMajor);
        m.transpose();
        return m;
    }

    public boolean gluProject(double x, double y, double z, double[] model, double[] proj, int[] view, double[] win) {
        Matrix4d m = m(proj);
        m.mul(m(model));
        Point4d p = new Point4d(x, y, z, 1);
        m.transform(p);
        if (p.w == 0)
            return false;
        win[0] = view[0] + view[2] * (p.x / p.w + 1) / 2;
        win[1] = view[1] + view[3] * (p.y / p.w + 1) / 2;
        win[2] = (p.z / p.w + 1) / 2;
        return true;
    }

    public boolean gluUnProject(double wx, double wy, double wz, double[] model, double[] proj, int[] view,
            double[] x, double[] y, double[] z) {
        Matrix4d m = m(proj);
        m.mul(m(model));
        m.invert();
        Point4d p = new Point4d(2 * (wx - view[0]) / view[2] - 1, 2 * (wy - view[1]) / view[3] - 1, 2 * wz - 1, 1);
        m.transform(p);
        if (p.w == 0)
            return false;
        x[0] = p.x / p.w;
        y[0] = p.y / p.w;
        z[0] = p.z / p.w;
        return true;
    }
}
