/*
 * Loads the start world into a 3D browser in a visible frame and adds a flat quad as scene
 * content. It then drives the camera: a held up-arrow key moves it forward, zoomToScene moves it
 * elsewhere, and a stored view brings back the earlier position. Views are also added, renamed and
 * deleted through a ProjectList.
 */
package com.belretra.x3d;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.x3d.java3d.Java3DBrowser;

import esign.CameraController;
import esign.ColoredUrlItem;
import esign.FaceSetAccessor;
import esign.FloatArrayHolder;
import esign.GroupNode2;
import esign.ProjectList;
import esign.ShapeNode;
import esign.Vector3f2;
import esign.ViewNode;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.jupiter.api.Test;

/** Camera navigation and stored views of the Java 3D browser (run in app/ under a display). */
class CameraControllerTest
{
    @Test
    void keysAndZoomMoveTheCameraAndStoredViewsComeBack() throws Exception
    {
        Java3DBrowser browser = new Java3DBrowser();
        Frame frame = new Frame();
        frame.add(browser.getPanel("x3d/Start.wrl"));
        frame.setSize(400, 300);
        frame.setVisible(true);
        try {
            browser.load();
            ((ColoredUrlItem) browser.findNode("X3DBackground")).setActive(true);
            FloatArrayHolder coord = browser.createCoordinate();
            // Four corners of a 2 x 2 quad from x = -10 to -8 and y = 0 to 2 in the plane z = -20,
            // giving zoomToScene geometry to frame.
            coord.setValues(new float[] {-10, 0, -20, -8, 0, -20, -8, 2, -20, -10, 2, -20});
            FaceSetAccessor faces = browser.createIndexedFaceSet();
            faces.setCoord(coord);
            // The -1 ends the single face in the index list.
            faces.setCoordIndex(new int[] {0, 1, 2, 3, -1});
            ShapeNode shape = browser.createShape();
            shape.setGeometry(faces);
            ((GroupNode2) browser.findNode("X3DRoot")).addChild(shape);
            ViewNode view = (ViewNode) browser.findNode("X3DView");
            CameraController camera = new CameraController(browser, view);
            // With animation off, switching views moves the camera at once, so the position can be
            // read right after showView.
            browser.animateViews = false;

            Vector3f2 start = view.getPosition();
            Component canvas = browser.getComponent();
            KeyEvent up = new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
            // The canvas's listeners are called directly with a synthetic event instead of going
            // through the AWT queue, so no focus is needed.
            for (KeyListener l : canvas.getKeyListeners())
                l.keyPressed(up);
            // The key stays held for 600 ms before the release, giving the camera time to move.
            Thread.sleep(600);
            for (KeyListener l : canvas.getKeyListeners())
                l.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
            Vector3f2 moved = view.getPosition();
            // Moving forward lowers z, here by more than 0.01.
            assertTrue(moved.z < start.z - 0.01f, "forward: " + start.z + " -> " + moved.z);

            ProjectList views = new ProjectList(browser, null);
            // addProject stores the current camera position, the moved one, as view 0 under the
            // given name.
            views.addProject("front");
            views.renameView(0, "entrance");
            // renameView changes m_name of the ViewpointState at index 0 of the views list.
            assertEquals("entrance", ((esign.ViewpointState) views.views.get(0)).m_name);

            camera.zoomToScene();
            Vector3f2 zoomed = view.getPosition();
            // The zoom must move the camera by more than one unit from the stored position.
            assertTrue(zoomed.subtract(moved).length() > 1, "zoomToScene: " + zoomed.x + " " + zoomed.z);

            // Index 1 in showView reaches the view that renameView and deleteView address as 0.
            views.showView(1);
            assertEquals(moved.z, view.getPosition().z, 1e-3);
            views.deleteView(0);
            // Deleting the only stored view leaves the list empty.
            assertTrue(views.views.isEmpty());
        } finally {
            frame.dispose();
        }
    }
}
