// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.IOException;
import shout3d.core.DeviceListener;
import shout3d.core.Group;
import shout3d.core.Node;
import shout3d.core.Picker;
import shout3d.core.Renderer;
import shout3d.core.ResourceListener;
import shout3d.core.Shout3DException;
import shout3d.core.Transform;
import shout3d.core.VrmlReader;

/**
 * The viewer applet: holds the scene and a panel; on start it reads its start world (src) in a thread of its own,
 * as the engine loads it; loadURL reads the nodes of a file under the given transform.
 */
public class Shout3DApplet extends Applet {
    public Shout3DPanel panel;
    private final Group scene = new Group();
    private final Renderer renderer = new Renderer();
    private final ResourceListener resourceListener = new ResourceListener();
    private final DeviceListener deviceListener = new DeviceListener();
    private boolean separateThread = true;
    private boolean paused;

    public void initShout3DPanel() {
        panel = new Shout3DPanel(this);
    }

    public void init() {
        initShout3DPanel();
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        panel.customInitialize();
    }

    public void start() {
        final String src = getParameter("src");
        new Thread() {
            public void run() {
                boolean good = true;
                try {
                    scene.addChildren(VrmlReader.read(src));
                } catch (IOException e) {
                    good = false;
                }
                resourceListener.loadDone(src, good);
            }
        }.start();
    }

    public Group getScene() {
        return scene;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public ResourceListener getResourceListener() {
        return resourceListener;
    }

    public DeviceListener getDeviceListener() {
        return deviceListener;
    }

    public void setLoadResourcesInSeparateThread(boolean b) {
        separateThread = b;
    }

    public boolean isLoadResourcesInSeparateThread() {
        return separateThread;
    }

    public void setAntiAliased(boolean b) {
    }

    public void setBilinearFiltering(boolean b) {
    }

    public void setPixelDoubling(boolean b, boolean smooth) {
    }

    public void setPanelAutoFillsApplet(boolean b) {
    }

    public void setRenderLoopPaused(boolean b) {
        paused = b;
    }

    public boolean isRenderLoopPaused() {
        return paused;
    }

    public void renderOnce() {
        renderer.render();
    }

    public void loadURL(String[] urls, Transform root) throws Shout3DException {
        try {
            root.addChildren(VrmlReader.read(urls[0]));
        } catch (IOException e) {
            throw new Shout3DException(e.getMessage());
        }
        resourceListener.loadDone(urls[0], true);
    }

    public void clearResourceCaches() {
    }

    public Node getNodeByName(String name) throws Shout3DException {
        return null;
    }

    public Picker getNewPicker() {
        return new Picker();
    }
}
