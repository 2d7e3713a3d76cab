/*
 * Loads configuration and localisation, shows the browser with its help panel, and drives the
 * panel's view combo. A stored view is added and the camera zoomed away, and selecting the last
 * combo entry must bring the stored position back. Renaming and deleting the view must then show
 * in the combo's entries.
 */
package com.belretra.x3d;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.util.ApplicationConfig;
import com.belretra.x3d.java3d.Java3DBrowser;

import esign.CameraController;
import esign.ViewNode;
import esign.X3DHelpPanel;

import java.awt.Frame;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The help panel's view combo of the Java 3D browser (run in app/ under a display). */
class X3DHelpPanelTest
{
    @Test
    void storedViewIsAddedShownAndDeletedThroughTheViewCombo() throws Exception
    {
        ApplicationConfig.instance.init("Configuration");
        // load returns false if the configuration file is not found from the working folder.
        assertTrue(ApplicationConfig.instance.load("config/ParkettstudioClient.xml"));
        ApplicationConfig.instance.initializeLocalisationM("config/ParkettstudioClient", Locale.ENGLISH);
        Java3DBrowser browser = new Java3DBrowser();
        Frame frame = new Frame();
        frame.add(browser.getPanel("x3d/Start.wrl"));
        frame.setSize(400, 300);
        frame.setVisible(true);
        try {
            X3DHelpPanel panel = (X3DHelpPanel) browser.helpPanel;
            browser.load();
            ViewNode view = (ViewNode) browser.findNode("X3DView");
            // The controller is created only for its effect on the browser and view; its reference
            // is not kept.
            new CameraController(browser, view);
            browser.animateViews = false;

            float z = view.getPosition().z;
            panel.controller.addProject("front");
            panel.refreshViewCombo();
            // Zooming to the scene moves the camera, so the restored view can be told apart.
            browser.viewer.zoomToSceneBounds(false);
            assertNotEquals(z, view.getPosition().z, 1e-3);
            // The last combo entry is the view just added, which holds the earlier z.
            panel.selectLastView();
            assertEquals(z, view.getPosition().z, 1e-3);
            panel.controller.renameView(0, "entrance");
            // Combo entry 0 is not a stored view, so view 0 appears at combo index 1.
            assertEquals("entrance", X3DHelpPanel.getViewCombo(panel).getItemAt(1));
            panel.controller.deleteView(0);
            // After the deletion the combo keeps only that first entry.
            assertEquals(1, X3DHelpPanel.getViewCombo(panel).getItemCount());
        } finally {
            frame.dispose();
        }
    }
}
