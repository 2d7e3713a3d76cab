// Plain stand-in for old JOGL 1.1 (net.java.games.jogl, not served by any registry; JOGL 2 has another API): it calls
// its listeners, keeps the matrices and viewport and fills polygons flat into the image of an OSMesaDrawable.
package net.java.games.jogl;

public class GLUtesselator {
    GLUtesselatorCallbackAdapter callback;
    final java.util.ArrayList contours = new java.util.ArrayList();
}
