// Plain stand-in for old JOGL 1.1 (net.java.games.jogl, not served by any registry; JOGL 2 has another API): it calls
// its listeners, whose GL calls draw into the image (see GL).
package net.java.games.jogl;

import java.awt.Canvas;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/** A drawable that renders into an image (here: calls its listeners and leaves the image as it is). */
public class OSMesaDrawable extends Canvas implements GLDrawable {
    private final ArrayList listeners = new ArrayList();
    private final ArrayList initialized = new ArrayList();
    private final GL gl = new GL();
    private final GLU glu = new GLU();
    public BufferedImage image;

    public void setImage(BufferedImage image) {
        this.image = image;
        gl.target = image;
        gl.glViewport(0, 0, image.getWidth(), image.getHeight());
    }

    public void addGLEventListener(GLEventListener listener) {
        listeners.add(listener);
    }

    public void removeGLEventListener(GLEventListener listener) {
        listeners.remove(listener);
        initialized.remove(listener);
    }

    public void display() {
        Object[] l = listeners.toArray();
        for (int i = 0; i < l.length; i++) {
            if (!initialized.contains(l[i])) {
                initialized.add(l[i]);
                ((GLEventListener) l[i]).init(this);
            }
            ((GLEventListener) l[i]).display(this);
        }
    }

    public GL getGL() {
        return gl;
    }

    public GLU getGLU() {
        return glu;
    }

    public GLDrawable createOffscreenDrawable(GLCapabilities capabilities, int width, int height) {
        OSMesaDrawable d = new OSMesaDrawable();
        d.gl.glViewport(0, 0, width, height);
        return d;
    }

    public void dispose() {
        listeners.clear();
    }
}
