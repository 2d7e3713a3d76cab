// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

import java.util.Vector;

/** Calls its observers around each (empty) frame. */
public class Renderer {
    private final Vector observers = new Vector();

    public void addRenderObserver(RenderObserver observer, Object data) {
        observers.add(observer);
    }

    public void removeRenderObserver(RenderObserver observer) {
        observers.remove(observer);
    }

    public void render() {
        Object[] o = observers.toArray();
        for (int i = 0; i < o.length; i++)
            ((RenderObserver) o[i]).onPreRender(this, null);
        for (int i = 0; i < o.length; i++)
            ((RenderObserver) o[i]).onPostRender(this, null);
    }
}
