// Plain stand-in for old JOGL 1.1 (net.java.games.jogl, not served by any registry; JOGL 2 has another API): it draws
// nothing, but calls its listeners and keeps the matrices and viewport, so that projection math works.
package net.java.games.jogl;

public interface GLEventListener {
    void init(GLDrawable drawable);

    void display(GLDrawable drawable);

    void reshape(GLDrawable drawable, int x, int y, int width, int height);

    void displayChanged(GLDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
