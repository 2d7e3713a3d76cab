package com.belretra.parkettstudio;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.generic_client.actions.AboutAction;
import com.belretra.generic_client.actions.ExitAction;
import com.belretra.eroom.Wall;
import com.belretra.eroom.undoable.AddWallAction;

import com.belretra.parkettstudio.ui.Gallery;

import esign.CategoryEntry;
import esign.ComponentGroup;
import esign.Vector3f2;
import esign.Vector4f;
import esign.X3DHelpPanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client behind the licence check: what it creates once the check has passed,
 * run in the application's folder (app/) under a display.
 */
class ParkettstudioClientTest
{
    @TempDir
    Path dir;

    @Test
    void mainWindowHoldsTheConfiguredMenusAndTheirActionsRun() throws Exception
    {
        ParkettstudioClient client = new ParkettstudioClient(new String[0]);
        client.createFrame();
        // Java 3D renders only where its native library loads (Debian's jars)
        boolean java3d;
        try
        {
            Class.forName("javax.media.j3d.VirtualUniverse");
            java3d = true;
        }
        catch (Throwable e)
        {
            java3d = false;
        }
        if (java3d)
        {
            client.create3DView();
            assertNotNull(client.control.rootNode);
            assertNotNull(client.control.viewNode);
        }
        client.createMenus();
        if (java3d)
        {
            client.createRoomEditor();
        }

        // no licence flags: ParkettActionBuilder leaves out the favourites, the room templates and the gated items
        JMenuBar bar = client.frame.getJMenuBar();
        assertEquals(5, bar.getMenuCount());
        assertNull(client.menuBarGroup.findById("FavoritesMenu"));
        assertNull(client.menuBarGroup.findById("GalleryMenu"));
        ComponentGroup options = (ComponentGroup)client.menuBarGroup.findById("OptionsMenu");
        assertEquals("Options", ((JMenu)options.component).getText());
        ActionMap actions = bar.getActionMap();
        assertTrue(actions.get("AboutAction") instanceof AboutAction);
        assertTrue(actions.get("CloseAction") instanceof ExitAction);
        String[] gated = {"ImportOptiAufmassAction", "ExportAction", "CustomerAction", "DeleteAction", "BlendAction", "GalleryBatchRendererAction"};
        for (int i = 0; i < gated.length; i++)
        {
            assertNull(actions.get(gated[i]), gated[i]);
        }

        // an editor toggle of the options menu
        Action showGrid = actions.get("ShowGrid");
        JCheckBoxMenuItem item = (JCheckBoxMenuItem)options.findById("ShowGrid").component;
        assertSame(showGrid, item.getAction());
        assertTrue(item.isSelected());
        item.doClick();
        assertEquals(Boolean.FALSE, showGrid.getValue(Action.SELECTED_KEY));
        if (java3d)
        {
            assertFalse(client.eroomViewer.gridVisible);

            // a room with a wall is saved, recognised and loaded again
            new AddWallAction(client.eroomViewer, new Wall()).execute(false);
            int saved = client.eroomViewer.getObjects().size();
            File room = dir.resolve("room.xml").toFile();
            assertTrue(client.saveFile(room));
            assertEquals("eroom", client.detectFormat(room, null));
            client.newDocument(false);
            assertTrue(client.loadFile(room));
            assertEquals(saved, client.eroomViewer.getObjects().size());

            // undo of the edit menu takes back the last edit of the room
            int objects = client.eroomViewer.getObjects().size();
            new AddWallAction(client.eroomViewer, new Wall()).execute(true);
            client.updateState();
            assertTrue(client.undoAction.isEnabled());
            client.undoAction.actionPerformed(null);
            assertEquals(objects, client.eroomViewer.getObjects().size());
            assertTrue(client.redoAction.isEnabled());
        }

        // the stored views menu offers adding a view and the default view
        JMenu views = (JMenu)client.menuBarGroup.findById("ViewMenu").component;
        assertEquals("Add view", views.getItem(0).getText());
        if (java3d)
        {
            // the current camera is stored as a view, listed and shown again
            ((X3DHelpPanel)client.browser.helpPanel).controller.addProject("Door");
            ((X3DHelpPanel)client.browser.helpPanel).refreshViewCombo();
            client.updateView();
            JMenuItem door = views.getItem(views.getItemCount() - 1);
            assertEquals("Door", door.getText());
            door.doClick();
        }

        // the gallery shows the photo of an interior
        Gallery gallery = new Gallery(client);
        gallery.interiorManager.galleryPath = dir.toString();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR), "jpg", dir.resolve("room.jpg").toFile());
        CategoryEntry interior = new CategoryEntry("sample");
        interior.setProperty("image", "room.jpg");
        interior.setProperty("position", new Vector3f2(0, 1.5f, 0));
        interior.setProperty("orientation", new Vector4f(0, 1, 0, 0));
        gallery.setDocument(interior);
        for (int i = 0; i < 100 && gallery.getImage() == null; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(64, gallery.getImage().getWidth());
    }
}
