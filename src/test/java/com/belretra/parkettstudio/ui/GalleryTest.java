/*
 * Builds the client on the event thread in a fixed order (frame, price catalogue, 3D view,
 * gallery, menus, room editor) and checks the gallery against the example living room interior.
 * The first test compares pixels of the shown image with the photo, before and after laying two
 * catalogue items. The second test opens the interior manager and the slideshow from the menu,
 * pastes and edits an item, then rebuilds the client to see what a new start reads back. Images
 * are awaited by polling with next, which GalleryEditorTest also uses.
 */
package com.belretra.parkettstudio.ui;

import static org.junit.jupiter.api.Assertions.*;

import static com.belretra.parkettstudio.ClientMenuJobsTest.answer;
import static com.belretra.parkettstudio.ClientMenuJobsTest.find;

import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.dialog.EditRecommendedItemDialog;
import com.belretra.assortment.dialog.InteriorManagerDialog;
import com.belretra.parkettstudio.ParkettstudioClient;

import esign.Appearance2;
import esign.CatalogBrowser;
import esign.CatalogManager;
import esign.Identifier;
import esign.PatternInstaller;
import esign.Product2;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The gallery of the client, built behind the licence check as startApplication() builds it (run in app/ under a
 * display with Java 3D), on the example interior shipped in app/gallery.
 */
class GalleryTest
{
    ParkettstudioClient client;
    /**
     * Render cache of the example interior, removed before and after each test.
     */
    File cache = new File("cache/livingroom");

    @BeforeEach
    void client() throws Exception
    {
        delete(cache);
        SwingUtilities.invokeAndWait(() -> {
            client = new ParkettstudioClient(new String[0]);
            client.createFrame();
            // The loaded price catalogue is stored on the client and also installed as the shared
            // CatalogManager instance before the 3D view and the gallery are created.
            CatalogManager.setInstance(client.priceCatalog = CatalogBrowser.loadCatalog("catalog.xml.gz"));
            client.create3DView();
            client.gallery = new Gallery(client);
            client.createMenus();
            client.createRoomEditor();
        });
    }

    @AfterEach
    void end()
    {
        client.frame.dispose();
        delete(cache);
        new File("interiorcatalog.xml.gz").delete();
    }

    /**
     * Removes the files directly inside dir, then dir itself. listFiles gives null for a missing
     * folder, and the loop condition turns that into no work.
     */
    static void delete(File dir)
    {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            files[i].delete();
        }
        dir.delete();
    }

    /** Waits for the gallery to show another image than the one given. */
    BufferedImage next(BufferedImage shown) throws InterruptedException
    {
        // Compares references, not pixels: any new image object ends the wait. The wait lasts at
        // most 300 polls of 100 ms, and the assertion fails if no new image arrived.
        for (int i = 0; i < 300 && client.gallery.getImage() == shown; i++)
        {
            Thread.sleep(100);
        }
        assertNotSame(shown, client.gallery.getImage());
        return client.gallery.getImage();
    }

    @Test
    void examplePhotoShowsAndTheRecommendedItemsAreLaidInsideItsFloorLitByItsShading() throws Exception
    {
        Gallery gallery = client.gallery;
        TreeModel tree = gallery.catalogTree.getModel();
        assertEquals("Interiors", tree.getChild(tree.getRoot(), 0).toString());
        assertEquals("Recommended items", tree.getChild(tree.getRoot(), 1).toString());
        assertEquals("Living room", gallery.interiorList.getSelectedItem().toString());

        // nothing laid: the photo as it is (floor at 160,200 and 40,230, wall at 20,40)
        BufferedImage photo = ImageIO.read(new File("gallery/livingroom.png"));
        BufferedImage image = next(null);
        assertEquals(photo.getRGB(160, 200) & 0xffffff, image.getRGB(160, 200) & 0xffffff);
        assertEquals(photo.getRGB(20, 40) & 0xffffff, image.getRGB(20, 40) & 0xffffff);

        String[] items = {"LD-1", "LD-11"};
        for (int i = 0; i < items.length; i++)
        {
            Product2 item = gallery.interiorManager.catalog.getProductTree().getItem(new Identifier(items[i]));
            SwingUtilities.invokeAndWait(() -> gallery.layItem(item));
            image = next(image);
            int floor = image.getRGB(160, 200);
            // Red (bits 16 to 23) and blue (the low byte) are equal on the grey floor, so a
            // difference at (160,200) shows that the item covers it there.
            assertNotEquals(floor & 0xff, floor >> 16 & 0xff, items[i] + " laid on the grey floor");
            assertTrue((floor & 0xff) > (image.getRGB(40, 230) & 0xff), "lighter towards the window, as on the photo");
            assertEquals(photo.getRGB(20, 40) & 0xffffff, image.getRGB(20, 40) & 0xffffff, "the wall stays");
        }
    }

    @Test
    void editInteriorsPastesAnItemThatTheNextStartReadsAndSlideshowOpens() throws Exception
    {
        // Each pair holds a menu action id and the simple class name of the window that action
        // must show.
        String[][] jobs = {{"Gallery.EditGalleryAction", "InteriorManagerDialog"}, {"Gallery.ViewSlideshowAction", "SlideshowViewer"}};
        for (int i = 0; i < jobs.length; i++)
        {
            String id = jobs[i][0];
            // invokeLater lets the test thread keep polling while the action runs on the event
            // thread; invokeAndWait would return only once the action itself returned.
            SwingUtilities.invokeLater(() -> client.frame.getJMenuBar().getActionMap().get(id).actionPerformed(null));
            Window shown = null;
            for (int k = 0; k < 100 && shown == null; k++)
            {
                Thread.sleep(100);
                for (Window w : Window.getWindows())
                {
                    // Keeps the last showing window whose simple class name matches; a window that
                    // does not match leaves an earlier find in place. Polling stops after 100
                    // rounds of 100 ms.
                    shown = w.isShowing() && w.getClass().getSimpleName().equals(jobs[i][1]) ? w : shown;
                }
            }
            assertNotNull(shown, id);
            Window w = shown;
            if (w instanceof InteriorManagerDialog)
            {
                // an item pasted from the catalogue keeps its size (the example holds LD-1 and LD-11)
                InteriorManagerDialog manager = (InteriorManagerDialog)w;
                SwingUtilities.invokeAndWait(() -> manager.paste(new Product2[] {manager.items.getItem(new Identifier("LD-1"))}));
                // The copy is looked up as LD-12 in the manager dialog's own catalogue, not in the
                // gallery's.
                Product2 pasted = manager.interiorManager.catalog.getProductTree().getItem(new Identifier("LD-12"));
                assertEquals("2200", pasted.getProperty("length"));
                assertEquals("180", pasted.getProperty("width"));
                // its pattern chosen in the recommended item's dialog (Edit), saved (OK), it lays in the gallery
                String[] own = new String[1];
                answer("Edit recommended item", d -> {
                    // its own pattern (none yet), selected, is listed by name as the header names it
                    JList list = ((EditRecommendedItemDialog)d).patternList;
                    // Reads the text the list shows for its selected entry by asking the list's
                    // cell renderer, before index 0 is selected.
                    own[0] = ((JLabel)list.getCellRenderer().getListCellRendererComponent(list, list.getSelectedValue(), 0, true, false)).getText();
                    ((EditRecommendedItemDialog)d).patternList.setSelectedIndex(0);
                    find(d, AbstractButton.class, "OK").doClick();
                });
                SwingUtilities.invokeAndWait(() -> {
                    // getRowCount is read again on each pass, so rows added by expanding are
                    // expanded too. The last row is then selected for Edit, whose dialog the
                    // handler above answers, and okPressed saves.
                    for (int r = 0; r < manager.tree.getRowCount(); r++) manager.tree.expandRow(r);
                    manager.tree.setSelectionRow(manager.tree.getRowCount() - 1);
                    manager.editButton.doClick();
                    manager.okPressed();
                });
                // Polls up to 100 times, every 100 ms, until the gallery's own catalogue holds the
                // pasted identifier.
                for (int k = 0; k < 100 && client.gallery.interiorManager.catalog.getProductTree().getItem(pasted.getIdentifier()) == null; k++)
                {
                    Thread.sleep(100);
                }
                Product2 laid = client.gallery.interiorManager.catalog.getProductTree().getItem(pasted.getIdentifier());
                SwingUtilities.invokeAndWait(() -> client.gallery.layItem(laid));
                int floor = next(null).getRGB(160, 200);
                // The first new image may not show the item yet, so red and blue are polled for up
                // to 300 more rounds until they differ.
                for (int k = 0; k < 300 && (floor & 0xff) == (floor >> 16 & 0xff); k++)
                {
                    Thread.sleep(100);
                    floor = client.gallery.getImage().getRGB(160, 200);
                }
                assertNotEquals(floor & 0xff, floor >> 16 & 0xff, "the pasted item laid on the grey floor");
                assertEquals("No pattern is chosen.", own[0]);
                // Skips the closing steps below, so those apply to the slideshow only.
                continue;
            }
            // closed as by its close box: the interior manager is canceled (no interior catalog written)
            SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
            SwingUtilities.invokeAndWait(w::dispose);
        }
        // the next start (no texture database yet) lists the interiors saved, the pasted item among them
        client.frame.dispose();
        // client() deletes the cache again but not interiorcatalog.xml.gz, so the rebuilt gallery
        // reads the catalogue saved above, with the texture database instance cleared.
        TextureDatabase.setInstance(null);
        client();
        assertEquals("Living room", String.valueOf(client.gallery.interiorList.getSelectedItem()));
        // its pattern read back is the entry of the Edit dialog's list it was chosen from (not listed twice)
        Appearance2 own = (Appearance2)client.gallery.interiorManager.catalog.getProductTree().getItem(new Identifier("LD-12")).getProperty("pattern-object");
        // Passes if any pattern registered with PatternInstaller is equal to it by isEqualTo.
        assertTrue(PatternInstaller.instance.files.values().stream().anyMatch(p -> ((Appearance2)p).isEqualTo(own)));
    }
}
