/*
 * Draws the outline path of a CustomShape as one filled polygon through the GLU tessellator, in
 * the color field with texturing switched off. The superclass then tessellates the rest, whether
 * or not a shape was drawn.
 */
package esign;

import java.awt.Color;
import java.awt.geom.PathIterator;

import net.java.games.jogl.GLUtesselator;

/**
 * Draws the outline path of a shape as a filled flat polygon in its color.
 */
public final class PathRenderer extends SceneNode {

    public CustomShape shape;

    public Color color = Color.WHITE;

    public final void setColor(Color color) {
        this.color = color;
    }

    @Override
    public final void tessellate(SceneRenderer renderer, GLUtesselator tessellator) {
        if (shape != null && color != null) {
            renderer.gl.glDisable(net.java.games.jogl.GL.GL_TEXTURE_2D);
            renderer.gl.glColor3f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
            renderer.glu.gluTessBeginPolygon(tessellator, null);
            double[] c = new double[6];
            boolean open = false;
            // A flatness of 0.01 makes curves arrive as short line segments. Each move-to closes
            // any open contour and starts a new one, so a path with holes becomes several contours
            // of one polygon.
            for (PathIterator i = shape.path.getPathIterator(null, 0.01); !i.isDone(); i.next()) {
                int type = i.currentSegment(c);
                if (type == PathIterator.SEG_MOVETO) {
                    if (open) renderer.glu.gluTessEndContour(tessellator);
                    renderer.glu.gluTessBeginContour(tessellator);
                    open = true;
                }
                if (type != PathIterator.SEG_CLOSE) {
                    // Path x and y become model x and z at height 0, which lays the polygon flat
                    // in the floor plane. The same array serves as both the vertex coordinates and
                    // the per-vertex data.
                    double[] point = new double[] {c[0], 0, c[1], 0, 0};
                    renderer.glu.gluTessVertex(tessellator, point, point);
                }
            }
            if (open) renderer.glu.gluTessEndContour(tessellator);
            renderer.glu.gluTessEndPolygon(tessellator);
            renderer.gl.glEnable(net.java.games.jogl.GL.GL_TEXTURE_2D);
        }
        super.tessellate(renderer, tessellator);
    }
}
