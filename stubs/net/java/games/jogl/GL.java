// Plain stand-in for old JOGL 1.1 (net.java.games.jogl, not served by any registry; JOGL 2 has another API): it keeps
// the matrices and viewport, so that projection math works, and fills the polygons flat (texture average colour or
// current colour, no depth test) into the image of an OSMesaDrawable.
package net.java.games.jogl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

/** The GL state kept: matrix mode, modelview and projection matrices (column major), viewport, texture names. */
public class GL {
    public static final int GL_LINES = 0x0001, GL_QUADS = 0x0007, GL_ONE = 1, GL_FRONT = 0x0404;
    public static final int GL_DEPTH_BUFFER_BIT = 0x0100, GL_COLOR_BUFFER_BIT = 0x4000;
    public static final int GL_SRC_ALPHA_SATURATE = 0x0308, GL_BLEND = 0x0BE2, GL_DEPTH_TEST = 0x0B71;
    public static final int GL_POLYGON_SMOOTH = 0x0B41, GL_FLAT = 0x1D00, GL_VIEWPORT = 0x0BA2;
    public static final int GL_MODELVIEW_MATRIX = 0x0BA6, GL_PROJECTION_MATRIX = 0x0BA7, GL_MAX_TEXTURE_SIZE = 0x0D33;
    public static final int GL_TEXTURE_2D = 0x0DE1, GL_UNSIGNED_BYTE = 0x1401, GL_MODELVIEW = 0x1700, GL_PROJECTION = 0x1701;
    public static final int GL_RGB = 0x1907, GL_RGBA = 0x1908, GL_VENDOR = 0x1F00, GL_RENDERER = 0x1F01, GL_VERSION = 0x1F02;
    public static final int GL_LINEAR = 0x2601, GL_LINEAR_MIPMAP_LINEAR = 0x2703, GL_TEXTURE_MAG_FILTER = 0x2800;
    public static final int GL_TEXTURE_MIN_FILTER = 0x2801, GL_TEXTURE_WRAP_S = 0x2802, GL_TEXTURE_WRAP_T = 0x2803;
    public static final int GL_CLAMP_TO_EDGE = 0x812F, GL_GENERATE_MIPMAP_SGIS = 0x8191;

    private final double[] modelview = identity(), projection = identity();
    private double[] current = modelview;
    private final int[] viewport = new int[4];
    private int textures;
    BufferedImage target;
    private final HashMap averages = new HashMap();
    private Integer bound;
    private boolean texturing;
    private Color color = Color.WHITE, clear = new Color(0, 0, 0, 0);
    private int mode, count;
    private Path2D.Double path;

    static double[] identity() {
        return new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    public void glMatrixMode(int mode) {
        current = mode == GL_PROJECTION ? projection : modelview;
    }

    public void glLoadIdentity() {
        System.arraycopy(identity(), 0, current, 0, 16);
    }

    public void glLoadMatrixf(float[] m) {
        for (int i = 0; i < 16; i++)
            current[i] = m[i];
    }

    public void glFrustum(double l, double r, double b, double t, double n, double f) {
        double[] m = {2 * n / (r - l), 0, 0, 0, 0, 2 * n / (t - b), 0, 0, (r + l) / (r - l), (t + b) / (t - b),
                -(f + n) / (f - n), -1, 0, 0, -2 * f * n / (f - n), 0};
        double[] c = current.clone();
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) {
                double s = 0;
                for (int k = 0; k < 4; k++)
                    s += c[k * 4 + i] * m[j * 4 + k];
                current[j * 4 + i] = s;
            }
    }

    public void glViewport(int x, int y, int w, int h) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = w;
        viewport[3] = h;
    }

    /**
     * Only the viewport and a fixed maximum texture size of 2048 are answered; any other name
     * leaves v untouched.
     */
    public void glGetIntegerv(int name, int[] v) {
        if (name == GL_VIEWPORT)
            System.arraycopy(viewport, 0, v, 0, 4);
        else if (name == GL_MAX_TEXTURE_SIZE)
            v[0] = 2048;
    }

    public void glGetDoublev(int name, double[] v) {
        // Every name other than GL_PROJECTION_MATRIX yields the modelview matrix.
        System.arraycopy(name == GL_PROJECTION_MATRIX ? projection : modelview, 0, v, 0, 16);
    }

    /**
     * The same fixed text is returned for every name.
     */
    public String glGetString(int name) {
        return "JOGL stand-in";
    }

    public void glGenTextures(int n, int[] names) {
        for (int i = 0; i < n; i++)
            names[i] = ++textures;
    }

    /**
     * Names are never freed; glGenTextures keeps counting up.
     */
    public void glDeleteTextures(int n, int[] names) {
    }

    public void glBindTexture(int target, int texture) {
        bound = Integer.valueOf(texture);
    }

    public void glTexParameterf(int target, int name, float value) {
    }

    /**
     * Only the average colour of the texels is kept; level and size are ignored.
     */
    public void glTexImage2D(int target, int level, int internal, int w, int h, int border, int format, int type,
            Object pixels) {
        byte[] b = (byte[]) pixels;
        int n = format == GL_RGBA ? 4 : 3;
        long[] sum = new long[3];
        for (int i = 0; i + 2 < b.length; i += n)
            for (int c = 0; c < 3; c++)
                sum[c] += b[i + c] & 0xff;
        int k = Math.max(1, b.length / n);
        averages.put(bound, new Color((int) (sum[0] / k), (int) (sum[1] / k), (int) (sum[2] / k)));
    }

    /**
     * Writes one packed average colour into the first element rather than the texel image.
     */
    public void glGetTexImage(int target, int level, int format, int type, Object pixels) {
        Color c = (Color) averages.get(bound);
        if (c != null)
            ((int[]) pixels)[0] = c.getRed() | c.getGreen() << 8 | c.getBlue() << 16;
    }

    public void glReadBuffer(int mode) {
    }

    /**
     * Leaves pixels unchanged, unlike GL, which copies the framebuffer into them.
     */
    public void glReadPixels(int x, int y, int w, int h, int format, int type, Object pixels) {
    }

    public void glBegin(int mode) {
        this.mode = mode;
        count = 0;
        path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
    }

    public void glEnd() {
        if (target == null || count == 0)
            return;
        Graphics2D g = target.createGraphics();
        Color c = texturing && averages.get(bound) != null ? (Color) averages.get(bound) : color;
        g.setColor(c);
        if (mode == GL_LINES)
            g.draw(path);
        else
            g.fill(path);
        g.dispose();
    }

    public void glVertex3f(float x, float y, float z) {
        double[] p = new double[4];
        for (int i = 0; i < 4; i++) {
            double m = 0;
            for (int k = 0; k < 4; k++)
                m += modelview[k * 4 + i] * (k == 0 ? x : k == 1 ? y : k == 2 ? z : 1);
            p[i] = m;
        }
        double[] q = new double[4];
        for (int i = 0; i < 4; i++)
            for (int k = 0; k < 4; k++)
                q[i] += projection[k * 4 + i] * p[k];
        // A vertex at or behind the eye is dropped rather than clipped.
        if (q[3] <= 0)
            return;
        double wx = viewport[0] + viewport[2] * (q[0] / q[3] + 1) / 2, wy = viewport[1] + viewport[3] * (q[1] / q[3] + 1) / 2;
        boolean start = count == 0 || (mode == GL_QUADS && count % 4 == 0) || (mode == GL_LINES && count % 2 == 0);
        if (start) {
            if (count > 0 && mode != GL_LINES)
                path.closePath();
            path.moveTo(wx, wy);
        } else
            path.lineTo(wx, wy);
        count++;
    }

    public void glTexCoord2f(float s, float t) {
    }

    public void glColor3f(float r, float g, float b) {
        color = new Color(Math.min(1, Math.max(0, r)), Math.min(1, Math.max(0, g)), Math.min(1, Math.max(0, b)));
    }

    public void glEnable(int cap) {
        if (cap == GL_TEXTURE_2D)
            texturing = true;
    }

    public void glDisable(int cap) {
        if (cap == GL_TEXTURE_2D)
            texturing = false;
    }

    public void glBlendFunc(int s, int d) {
    }

    public void glClearColor(float r, float g, float b, float a) {
        clear = new Color(r, g, b, a);
    }

    public void glClear(int mask) {
        // The depth bit is ignored, as no depth buffer exists.
        if (target == null || (mask & GL_COLOR_BUFFER_BIT) == 0)
            return;
        Graphics2D g = target.createGraphics();
        g.setComposite(java.awt.AlphaComposite.Src);
        g.setColor(clear);
        g.fillRect(0, 0, target.getWidth(), target.getHeight());
        g.dispose();
    }

    public void glShadeModel(int mode) {
    }

    public void glFinish() {
    }

    public void glFlush() {
    }
}
