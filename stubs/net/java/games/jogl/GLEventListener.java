// Plain stand-in for old JOGL 1.1 (net.java.games.jogl, not served by any registry; JOGL 2 has another API): it calls
// its listeners, keeps the matrices and viewport and fills polygons flat into the image of an OSMesaDrawable.
package net.java.games.jogl;

public interface GLEventListener {
    void init(GLDrawable drawable);

    void display(GLDrawable drawable);

    void reshape(GLDrawable drawable, int x, int y, int width, int height);

    void displayChanged(GLDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
