// Plain stand-in for old JOGL 1.1 (net.java.games.jogl, not served by any registry; JOGL 2 has another API): it calls
// its listeners, keeps the matrices and viewport and fills polygons flat into the image of an OSMesaDrawable.
package net.java.games.jogl;

public class GLUtesselatorCallbackAdapter {
    public void begin(int type) {
    }

    public void end() {
    }

    public void vertex(Object data) {
    }

    public void error(int error) {
    }
}
