/*
 * Drives two gallery jobs end to end through the client's menu actions, on a client built by
 * GalleryTest's setup. Each test first sets up answer handlers for the dialogs it expects, then
 * fires a menu action with run; the handlers fill in the dialogs and click their buttons. The
 * first test makes an interior from a generated grey photo, draws a floor polygon with synthetic
 * mouse events, and checks both the stored shape and the composited image. The second test lays an
 * item, exports the scene into the temporary folder, and checks the files written and the closing
 * message.
 */
package com.belretra.parkettstudio.ui;

import static org.junit.jupiter.api.Assertions.*;

import static com.belretra.parkettstudio.ClientMenuJobsTest.answer;
import static com.belretra.parkettstudio.ClientMenuJobsTest.find;

import com.belretra.parkettstudio.ParkettstudioClient;

import esign.Display;
import esign.Identifier;
import esign.ImageCompositor;
import esign.Product2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gallery's editing jobs through the client's menus, built behind the licence check as startApplication() builds
 * it (run in app/ under a display): a new interior made of a photo with a floor shape drawn in the photo editor, and
 * the RenderMan export of a laying.
 */
class GalleryEditorTest
{
    @TempDir
    File dir;

    /** the client as the gallery's test builds it */
    GalleryTest setUp = new GalleryTest();
    ParkettstudioClient client;

    /**
     * Builds the client through GalleryTest's own setup and keeps its reference, so that
     * setUp.next and setUp.end act on this same client.
     */
    @BeforeEach
    void client() throws Exception
    {
        setUp.client();
        client = setUp.client;
    }

    @AfterEach
    void end()
    {
        // setUp.end disposes the frame and removes the example cache and the interior catalogue.
        // The lines below also remove what the new-interior test leaves relative to the working
        // directory.
        setUp.end();
        new File("interiorcatalog.xml.gz").delete();
        new File("gallery/myroom.png").delete();
        GalleryTest.delete(new File("cache/myroom"));
    }

    /**
     * Collects every JTextField under c depth first, in component order, without descending into a
     * text field itself. The export test relies on this order: the folder is the first field and
     * the name the second.
     */
    static void fields(Container c, List<JTextField> fields)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JTextField)
            {
                fields.add((JTextField)child);
            }
            else if (child instanceof Container)
            {
                fields((Container)child, fields);
            }
        }
    }

    static void mouse(JComponent pane, int id, int x, int y)
    {
        // The event goes straight to the pane through dispatchEvent, on the calling thread.
        // Pressed and dragged events carry BUTTON1_DOWN_MASK, as they would with the button held;
        // the release carries none, because the button is up by then.
        int down = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        pane.dispatchEvent(new MouseEvent(pane, id, 0L, down, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Waits for the rendering to be written. */
    static void await(File file) throws InterruptedException
    {
        // Polls every 100 ms for at most 300 rounds, about 30 seconds, and returns without failing
        // if the file never appears.
        for (int i = 0; i < 300 && !file.exists(); i++)
        {
            Thread.sleep(100);
        }
    }

    /**
     * Looks the action up by id in the menu bar's action map and calls it with a null event on the
     * test thread.
     */
    void run(String id)
    {
        client.frame.getJMenuBar().getActionMap().get(id).actionPerformed(null);
    }

    @Test
    void newInteriorOfAPhotoWithAFloorShapeDrawnInTheEditorListsAndLays() throws Exception
    {
        // A 400 by 300 photo filled with Color.GRAY, which is 0x808080 on every pixel, written as
        // a PNG into the temporary folder.
        File photo = new File(dir, "myroom.png");
        BufferedImage grey = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = grey.getGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 400, 300);
        ImageIO.write(grey, "png", photo);
        // Handlers are set up before run fires the edit action at the end, because the dialogs
        // open during that action. This handler picks the first entry under the root of the
        // manager's tree before pressing New.
        answer("Interior manager", d -> {
            JTree tree = find(d, JTree.class, null);
            tree.setSelectionPath(new TreePath(new Object[] {tree.getModel().getRoot(), tree.getModel().getChild(tree.getModel().getRoot(), 0)}));
            find(d, AbstractButton.class, "New...").doClick();
        });
        answer("Open", d -> {
            JFileChooser chooser = find(d, JFileChooser.class, null);
            chooser.setSelectedFile(photo);
            chooser.approveSelection();
        });
        answer("Interior item", d -> {
            // Picks the polygon tool, then drags in the viewport's view from (100,200) through
            // (200,250) to a release at (300,290).
            find(d, AbstractButton.class, "Polygon").doClick();
            JComponent pane = (JComponent)find(d, Display.class, null).getViewport().getView();
            mouse(pane, MouseEvent.MOUSE_PRESSED, 100, 200);
            mouse(pane, MouseEvent.MOUSE_DRAGGED, 200, 250);
            mouse(pane, MouseEvent.MOUSE_DRAGGED, 300, 290);
            mouse(pane, MouseEvent.MOUSE_RELEASED, 300, 290);
            find(d, AbstractButton.class, "OK").doClick();
            // Set up inside the item handler after its OK, so it answers the interior manager
            // shown once the item is confirmed, not the first manager dialog handled above.
            answer("Interior manager", m -> find(m, AbstractButton.class, "OK").doClick());
        });
        run("Gallery.EditGalleryAction");

        // saved, listed, and its shape lies on the floor where the photo's camera sees the drawn polygon
        Gallery gallery = client.gallery;
        assertEquals("myroom", gallery.interiorList.getItemAt(1).toString());
        SwingUtilities.invokeAndWait(() -> gallery.interiorList.setSelectedIndex(1));
        // Both pixels go through toFloor with the photo's 400 by 300 size and the renderer's
        // camera. The point (200,245) must map inside the stored shape, and (110,290) outside it.
        double[] centre = ImageCompositor.toFloor(200, 245, 400, 300, 50, gallery.renderer.position, gallery.renderer.orientation);
        double[] outside = ImageCompositor.toFloor(110, 290, 400, 300, 50, gallery.renderer.position, gallery.renderer.orientation);
        Gallery.ShapeItem item = (Gallery.ShapeItem)gallery.items.get(0);
        assertTrue(item.contains(centre[0], centre[1]));
        assertFalse(item.contains(outside[0], outside[1]));
        assertEquals("myroom.png", gallery.document.getProperty("image"));
        await(gallery.getInstallationFile());
        // laid, the item shows on the grey floor of the photo inside the polygon only, lit by its shading
        BufferedImage shown = setUp.next(null);
        SwingUtilities.invokeAndWait(() -> gallery.layItem(gallery.interiorManager.catalog.getProductTree().getItem(new Identifier("LD-1"))));
        BufferedImage laid = setUp.next(shown);
        // On the grey photo the red and blue channels are equal, so a difference at (200,245)
        // shows that the item covers that pixel. The pixel at (110,290) must keep the exact photo
        // grey, 0x808080.
        assertNotEquals(laid.getRGB(200, 245) & 0xff, laid.getRGB(200, 245) >> 16 & 0xff);
        assertEquals(0x808080, laid.getRGB(110, 290) & 0xffffff);
    }

    @Test
    void renderManExportWritesTheRibIntoTheProjectWithItsMaterialsAndLights() throws Exception
    {
        Gallery gallery = client.gallery;
        Product2 oak = gallery.interiorManager.catalog.getProductTree().getItem(new Identifier("LD-1"));
        SwingUtilities.invokeAndWait(() -> gallery.layItem(oak));
        await(gallery.getInstallationFile());
        String[] message = new String[1];
        answer("New RenderMan project", d -> {
            // the text fields: folder, name, ...
            List<JTextField> fields = new ArrayList<>();
            fields(d, fields);
            fields.get(0).setText(dir.getPath());
            fields.get(1).setText("Sample");
            find(d, AbstractButton.class, "OK").doClick();
            // Set up inside the project handler after its OK, so it catches the message that
            // reports the export.
            answer("Message", m -> {
                message[0] = ((javax.swing.JOptionPane)find(m, javax.swing.JOptionPane.class, null)).getMessage().toString();
                find(m, AbstractButton.class, "OK").doClick();
            });
        });
        run("Gallery.RendermanExportAction");
        for (int i = 0; i < 300 && message[0] == null; i++)
        {
            Thread.sleep(100);
        }
        // The scene is expected in a livingroom subfolder of the chosen folder, under the
        // gallery's render name.
        File rib = new File(dir, "livingroom/" + gallery.getRenderName() + ".rib");
        assertEquals("The RenderMan scene was written to " + rib + ".", message[0]);
        assertArrayEquals(Files.readAllBytes(new File("renderman/lights.xml").toPath()), Files.readAllBytes(new File(dir, "lights.xml").toPath()));
        assertTrue(new File(dir, "material.csv").exists());
        String text = new String(Files.readAllBytes(rib.toPath()));
        assertTrue(text.contains("Polygon \"P\" ["));
        assertTrue(text.contains("WorldEnd"));
    }
}
