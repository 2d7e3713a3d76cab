/*
 * Builds a 4 x 3 room of four connected walls in the editor and shows it in a frame beside a 3D
 * browser. It then places the camera outside one wall and checks that only that wall's 3D
 * representation is hidden. Configuration and localisation are loaded first from paths relative to
 * the working folder. All Swing work runs inside invokeAndWait on the event thread, and any
 * failure there is caught and rethrown on the test thread.
 */
package com.belretra.x3d;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.EroomCameraListener;
import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RepresentationFactory;
import com.belretra.eroom.Wall;
import com.belretra.eroom.representation.Wall3D;
import com.belretra.eroom.undoable.AddWallAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.x3d.java3d.Java3DBrowser;

import esign.B3DCameraController;
import esign.DrawingPanel;
import esign.UndoHistory;
import esign.Vector3f2;
import esign.Vector4f;
import esign.ViewNode;

import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The client's camera over the room editor hides the wall between it and the room (run in app/ under a display). */
class B3DCameraControllerTest
{
    @Test
    void theWallInFrontOfTheCameraIsHidden() throws Throwable
    {
        ApplicationConfig.instance.init("Configuration");
        // load reports a missing or unreadable file as false, so the test stops here instead of
        // failing later inside the editor.
        assertTrue(ApplicationConfig.instance.load("config/ParkettstudioClient.xml"));
        ApplicationConfig.instance.initializeLocalisationM("config/ParkettstudioClient", Locale.ENGLISH);
        // A lambda cannot assign a local variable, so this one-element array carries the throwable
        // out of invokeAndWait.
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try {
                Java3DBrowser browser = new Java3DBrowser();
                DrawingPanel panel = new DrawingPanel();
                frame.getContentPane().setLayout(new GridLayout(1, 2));
                frame.getContentPane().add(panel);
                frame.getContentPane().add(browser.getPanel("x3d/Start.wrl"));
                frame.setSize(800, 400);
                frame.setVisible(true);
                // The world is loaded after the frame is visible and before any node lookup
                // through findNode.
                browser.load();
                EroomViewer viewer = new EroomViewer(panel, browser);
                viewer.setPropertiesPanel(new PropertiesPanel());
                viewer.setUndoManager(new UndoHistory());
                viewer.setPatterns(new DefaultListModel());
                viewer.addCommandPanel(new CommandPanel());
                // a 4 x 3 room: wall i runs from corner i to corner i + 1
                double[][] c = { { 0, 4, 4, 0 }, { 0, 0, 3, 3 } };
                Wall[] walls = new Wall[4];
                for (int i = 0; i < 4; i++) {
                    walls[i] = new Wall();
                    RepresentationFactory.getInstance().createRepresentations(walls[i]);
                    // Each wall is added through the undoable action before its points are placed.
                    new AddWallAction(viewer, walls[i]).execute(true);
                    // Wall i gets corner i and corner (i + 1) % 4, so wall 2 runs from (4, 3) to
                    // (0, 3) and wall 3 wraps back to (0, 0).
                    walls[i].movePoint(0, c[0][i], c[1][i]);
                    walls[i].movePoint(1, c[0][(i + 1) % 4], c[1][(i + 1) % 4]);
                    // Each wall from 1 on joins the previous one at its point 0.
                    if (i > 0)
                        walls[i].connectTo(walls[i - 1], 0);
                }
                // The loop skips i = 0, so wall 0 is joined to wall 3 here to close the ring.
                walls[0].connectTo(walls[3], 0);
                // Representations are rebuilt now, so the 3D walls exist before the camera reacts.
                viewer.updateRepresentationsImmediately();

                ViewNode view = (ViewNode) browser.findNode("X3DView");
                B3DCameraController camera = new B3DCameraController(browser, view);
                // The editor is handed to the controller through its public field as well as
                // through the listener below.
                camera.viewer = viewer;
                camera.addCameraListener(new EroomCameraListener(viewer));
                camera.setCameraPlacedNotify(true);
                // in front of the wall at y = 3, looking at the room's middle
                view.setPositionAndOrientation(new Vector3f2(2, 1.2f, 10), new Vector4f(0, 1, 0, 0));
                camera.setCenter(new Vector3f2(2, 1.2f, 1.5f));
                // onCameraChanged is called directly instead of waiting for a render or input
                // event to trigger it.
                camera.onCameraChanged();
                // Only wall 2, from (4, 3) to (0, 3), lies between the camera and the centre, so
                // it alone must be invisible.
                for (int i = 0; i < 4; i++)
                    assertEquals(i != 2, ((Wall3D) walls[i].findRepresentation3D()).visible, "wall " + i);
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                // The frame is disposed even when an assertion fails inside the task.
                frame.dispose();
            }
        });
        // Rethrowing here turns a failure inside the event-thread task into a failure of this
        // test.
        if (failure[0] != null)
            throw failure[0];
    }
}
