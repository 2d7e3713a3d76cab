// Plain stand-in for old JOGL 1.1 (net.java.games.jogl, not served by any registry; JOGL 2 has another API): it calls
// its listeners, keeps the matrices and viewport and fills polygons flat into the image of an OSMesaDrawable.
package net.java.games.jogl;

public class GLDrawableFactory {
    private static final GLDrawableFactory factory = new GLDrawableFactory();

    public static GLDrawableFactory getFactory() {
        return factory;
    }

    /** @return a drawable that is an AWT component */
    public GLDrawable createGLCanvas(GLCapabilities capabilities) {
        return new OSMesaDrawable();
    }
}
