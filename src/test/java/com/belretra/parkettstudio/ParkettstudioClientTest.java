package com.belretra.parkettstudio;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.arcon.ArconConnection;
import com.belretra.generic_client.actions.AboutAction;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.generic_client.actions.ExitAction;
import com.belretra.generic_client.actions.OpenAction;
import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.Door;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.Wall;
import com.belretra.eroom.editor.Editor;
import com.belretra.eroom.editor.UnitValueEditor;
import com.belretra.eroom.undoable.AddWallAction;
import com.belretra.parkettstudio.actions.ArConCommitAction;
import com.belretra.parkettstudio.actions.NewAction;
import com.belretra.unit.UnitValue;
import com.belretra.util.UndoManager;

import com.belretra.parkettstudio.ui.Gallery;

import esign.CategoryEntry;
import esign.ComponentGroup;
import esign.Vector3f2;
import esign.Vector4f;
import esign.X3DHelpPanel;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client behind the licence check: what it creates once the check has passed,
 * run in the application's folder (app/) under a display.
 */
class ParkettstudioClientTest
{
    /**
     * A fresh folder for each test holds the saved room and the gallery photo.
     */
    @TempDir
    Path dir;

    @AfterEach
    void plainUndoManager()
    {
        // the client's DocumentUndoManager is the shared instance: other tests get a plain one again
        UndoManager.instance = new UndoManager();
    }

    /** The client's parts behind the licence check: window, 3D view, menus, room editor. */
    static ParkettstudioClient roomEditor(String... args)
    {
        ParkettstudioClient client = new ParkettstudioClient(args);
        client.createFrame();
        client.create3DView();
        client.createMenus();
        client.createRoomEditor();
        return client;
    }

    /**
     * Only Wall objects count; doors and the floor do not.
     */
    static int walls(ParkettstudioClient client)
    {
        int n = 0;
        for (Object o : client.eroomViewer.getObjects())
        {
            n += o instanceof Wall ? 1 : 0;
        }
        return n;
    }

    /** A click on the 2D plan at the world point. */
    static void click(ParkettstudioClient client, double x, double y)
    {
        // One point, with x in row 0 and y in row 1, is transformed in place from world metres to
        // panel pixels.
        double[][] p = { { x }, { y } };
        client.eroomViewer.getWorldToPanelTransformation().transformPoints(p, 0, p, 0, 1);
        java.awt.Component plan = client.eroomViewer.getGraphicsManager().getContainer();
        int px = (int)Math.round(p[0][0]), py = (int)Math.round(p[1][0]);
        // The press carries the button-1 mask and the release carries none, both at the same
        // pixel.
        client.eroomViewer.mousePressed(new MouseEvent(plan, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, px, py, 1, false, 1));
        client.eroomViewer.mouseReleased(new MouseEvent(plan, MouseEvent.MOUSE_RELEASED, 0, 0, px, py, 1, false, 1));
    }

    /**
     * The room editor's edits, those of its undoable actions (a wall drawn with its command) and those it records in its
     * UndoHistory (a door's width typed into the properties panel), are one list for the client's Undo and Redo.
     */
    @Test
    void editsOfTheRoomEditorAreUndoneAndRedoneByTheEditMenu()
    {
        ParkettstudioClient client = roomEditor();
        // The command panel is taken as the first component of the first workspace tab; another
        // layout breaks this cast.
        CommandPanel commands = (CommandPanel)((JPanel)client.workspace.getComponentAt(0)).getComponent(0);
        commands.start(2); // Add Wall
        click(client, 0, 0);
        click(client, 3, 0);
        assertEquals(1, walls(client));
        assertTrue(client.getUndoManager().isModified());
        commands.start(3); // Add Door
        client.eroomViewer.getGraphicsManager().paintTo(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).getGraphics(), 400, 400, true, true);
        // The door is placed on the middle of the wall just drawn from (0,0) to (3,0).
        click(client, 1.5, 0);
        commands.stopCurrent();
        Door door = (Door)client.eroomViewer.getSelectedObject();
        UnitValueEditor width = null;
        // If several editors are named "Width", the last one is used; if none is, width stays null
        // and the test fails below.
        for (Editor e : client.eroomViewer.getPropertiesPanel().editors)
        {
            width = e.parameter.name.equals("Width") ? (UnitValueEditor)e : width;
        }
        double before = door.frontShape.width;
        UnitValue value = width.currentValue.copy();
        value.quantity = new BigDecimal("1.2");
        // The calls follow a typed entry: focus in, the value, Enter, focus out.
        width.focusGained(null);
        width.valueField.setValue(value);
        width.actionPerformed(null);
        width.focusLost(null);
        assertEquals(1.2, door.frontShape.width, 1e-6);

        // Called before each Undo or Redo so that these actions reflect the latest edit.
        client.updateState();
        client.undoAction.actionPerformed(null);
        assertEquals(before, door.frontShape.width, 1e-6);
        // further back: the door (with the selections in between), then the wall
        for (int i = 0; i < 20 && walls(client) > 0; i++)
        {
            client.undoAction.actionPerformed(null);
        }
        assertEquals(0, walls(client));
        assertTrue(client.redoAction.isEnabled());
        client.redoAction.actionPerformed(null);
        assertEquals(1, walls(client));
    }

    /** The user's switch between the workspaces (SelectWorkspaceAction) is taken back and made again by Undo and Redo. */
    @Test
    void workspaceSwitchIsUndoneAndRedone()
    {
        ParkettstudioClient client = new ParkettstudioClient(new String[0]);
        client.createFrame();
        client.create3DView();
        // With a gallery set before the menus and the room editor, the client starts in the
        // gallery at tab 1, and tab 0 is construction.
        client.gallery = new Gallery(client);
        client.createMenus();
        client.createRoomEditor();
        assertEquals("gallery", client.getMode());
        client.workspace.setSelectedIndex(0);
        assertEquals("construction", client.getMode());
        client.updateState();
        client.undoAction.actionPerformed(null);
        assertEquals("gallery", client.getMode());
        // Undo restores the tab as well as the mode.
        assertEquals(1, client.workspace.getSelectedIndex());
        client.updateState();
        client.redoAction.actionPerformed(null);
        assertEquals(0, client.workspace.getSelectedIndex());
    }

    @Test
    void inArConModeTheAreaOfArConBecomesTheRoomAndBackToArConReturnsIt()
    {
        // "x,y" corners separated by semicolons, a 4 by 3 rectangle: hence 4 walls and 12 m². It
        // is cleared below so that later tests run without it.
        System.setProperty("ARCON_AREA", "0,0;4,0;4,3;0,3");
        try
        {
            ParkettstudioClient client = roomEditor("-arcon");
            assertTrue(client.standardMode);
            // the native stand-in shows the window and hands over the area: walls around a floor of 12 m2
            client.arcon = new ArconConnection(client);
            assertTrue(client.arcon.openConnection());
            assertTrue(client.frame.isVisible());
            assertEquals(4, walls(client));
            // The absolute value is compared, so the winding of the corners does not matter.
            assertEquals(12.0, Math.abs(((FloorRegion)client.getFloorRegions().get(0)).getArea()), 1e-6);

            // Committing returns the bars with one texture index each, closes the connection and
            // hides the window.
            BaseAction.create(ArConCommitAction.class).actionPerformed(null);
            assertNotNull(client.arconData.bars);
            assertEquals(client.arconData.bars.length, client.arconData.barTextureIndex.length);
            assertNotNull(client.arconData.textureNames);
            assertFalse(client.arcon.isConnectionOpen());
            assertFalse(client.frame.isVisible());
        }
        finally
        {
            System.clearProperty("ARCON_AREA");
            // ArCon mode hid these menu items (one mode per run in the program)
            ((BaseAction)BaseAction.create(NewAction.class)).setPresentable(true);
            ((BaseAction)BaseAction.create(OpenAction.class)).setPresentable(true);
            ((BaseAction)BaseAction.create(ExitAction.class)).setPresentable(true);
        }
    }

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
        // This count holds only without licence flags.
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
        // The grid is shown at start; one click turns the toggle and the editor's grid off.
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
            // The room is replaced by a new document, so the count after loading comes from the
            // file.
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
            // The view just added is expected as the last item of the menu.
            JMenuItem door = views.getItem(views.getItemCount() - 1);
            assertEquals("Door", door.getText());
            door.doClick();
        }

        // the gallery shows the photo of an interior
        Gallery gallery = new Gallery(client);
        gallery.reloadInteriors(); // as createRoomEditor() does for the client's gallery
        gallery.interiorManager.galleryPath = dir.toString();
        // The photo goes into dir, where galleryPath points, under the name in the entry's "image"
        // property.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR), "jpg", dir.resolve("room.jpg").toFile());
        CategoryEntry interior = new CategoryEntry("sample");
        interior.setProperty("image", "room.jpg");
        interior.setProperty("position", new Vector3f2(0, 1.5f, 0));
        interior.setProperty("orientation", new Vector4f(0, 1, 0, 0));
        gallery.setDocument(interior);
        // The image is polled for up to 100 × 100 ms, that is 10 s.
        for (int i = 0; i < 100 && gallery.getImage() == null; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(64, gallery.getImage().getWidth());
    }
}
