// Plain stand-in for old JOGL 1.1 (net.java.games.jogl, not served by any registry; JOGL 2 has another API): it draws
// nothing, but calls its listeners and keeps the matrices and viewport, so that projection math works.
package net.java.games.jogl;

public class GLUtesselator {
    GLUtesselatorCallbackAdapter callback;
    final java.util.ArrayList contours = new java.util.ArrayList();
}
