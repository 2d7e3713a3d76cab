// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d;

import java.awt.Panel;
import shout3d.core.RenderObserver;
import shout3d.core.Renderer;

public class Shout3DPanel extends Panel implements RenderObserver {
    private final Shout3DApplet applet;

    public Shout3DPanel(Shout3DApplet applet) {
        this.applet = applet;
    }

    public void customInitialize() {
    }

    public Renderer getRenderer() {
        return applet.getRenderer();
    }

    public void renderOnce() {
        applet.renderOnce();
    }

    public void onPreRender(Renderer renderer, Object data) {
    }

    public void onPostRender(Renderer renderer, Object data) {
    }
}
