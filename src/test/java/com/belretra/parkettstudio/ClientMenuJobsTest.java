/*
 * Builds a full client before each test, with the licence flags of the gated menu items set. It
 * then runs menu jobs through the actions in the menu bar's ActionMap and checks their effect on
 * the room model, the views, the settings and the written files. Modal dialogs are answered by
 * Swing timers, which answer or storeView start before the action runs; the timers poll the open
 * windows on the event thread and are all stopped in end. The plan helpers send mouse events at
 * world points mapped through the viewer's world-to-panel transformation.
 */
package com.belretra.parkettstudio;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.Door;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.Wall;
import com.belretra.eroom.representation.Representation2D;
import com.belretra.eroom.undoable.AddWallAction;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.generic_client.actions.DeleteRetargetAction;
import com.belretra.parkettstudio.actions.AbstractAddFileToListAction;
import com.belretra.parkettstudio.actions.CalculateWasteAction;
import com.belretra.parkettstudio.actions.ExportToVRMLAction;
import com.belretra.parkettstudio.actions.ImportOptiAufmassAction;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.UndoManager;
import com.belretra.x3d.shout3d.Shout3DBrowser;
import com.belretra.xml.XMLWriter;

import esign.AffineTransform2D;
import esign.Appearance2;
import esign.CatalogBrowser;
import esign.CatalogManager;
import esign.HsqlDatabaseManager;
import esign.NameDialog;
import esign.QuoteDatabaseTest;
import esign.Vector3f2;
import esign.WallBuilder;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the client's menus, each run once through the action the menu bar holds, behind the licence check
 * (run in app/ under a display with Java 3D). The test sets the licence flags of the gated items itself; its modal
 * dialogs are answered from the event thread.
 */
public class ClientMenuJobsTest
{
    /**
     * A fresh folder for each test, holding every file the jobs write and read.
     */
    @TempDir
    Path dir;

    /**
     * Rebuilt before each test; one test swaps it for a second client.
     */
    ParkettstudioClient client;
    /**
     * Taken from the menu bar once its menus exist; run looks actions up here by id.
     */
    ActionMap actions;
    /**
     * Holds every polling timer started by answer or storeView. It is static so the static answer
     * can add to it. It is emptied after each test, so a timer whose dialog never came cannot
     * answer a dialog in the next test.
     */
    static List<Timer> timers = new ArrayList<>();

    @BeforeEach
    void client()
    {
        client = new ParkettstudioClient(new String[0]);
        ApplicationConfig.setProperty("License.enable_pl", "true");
        ApplicationConfig.setProperty("License.enable_oa", "true");
        // a client started without the flags hid these (one instance of each action per program)
        Class[] gated = {ExportToVRMLAction.class, CalculateWasteAction.class, ImportOptiAufmassAction.class, DeleteRetargetAction.class};
        // The gated actions are made presentable before createMenus, so the menus built below
        // include them.
        for (int i = 0; i < gated.length; i++)
        {
            ((BaseAction)BaseAction.create(gated[i])).setPresentable(true);
        }
        // The frame is made first. The price catalog is then read from catalog.xml.gz in the
        // working folder and installed before the 3D view, the menus and the room editor are made.
        client.createFrame();
        CatalogManager.setInstance(client.priceCatalog = CatalogBrowser.loadCatalog("catalog.xml.gz"));
        client.create3DView();
        client.createMenus();
        client.createRoomEditor();
        // The ActionMap is read only after createMenus has run.
        actions = client.frame.getJMenuBar().getActionMap();
    }

    @AfterEach
    void end()
    {
        // The licence flags, the shared undo manager and the frame are reset, so the next test
        // starts from a new client.
        ApplicationConfig.setProperty("License.enable_pl", "false");
        ApplicationConfig.setProperty("License.enable_oa", "false");
        UndoManager.instance = new UndoManager();
        client.frame.dispose();
        // Stops the timers whose dialog never showed.
        timers.forEach(Timer::stop);
        timers.clear();
    }

    /** Answers the next dialog of this title (null: any) from the event thread. */
    public static void answer(String title, Consumer<JDialog> answer)
    {
        // Fires every 200 ms on the event thread. seen holds the dialog found on the previous
        // tick, so a dialog is answered on the second tick that finds it, at least 200 ms after it
        // was first seen. The timer then stops, so each call answers a single dialog. The call
        // must come before the action that shows the dialog, because a modal dialog blocks that
        // action until it closes.
        Timer timer = new Timer(200, null);
        Window[] seen = new Window[1];
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows())
            {
                // Only the first showing match in Window.getWindows is handled on each tick.
                if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((JDialog)w).getTitle())))
                {
                    // a JOptionPane clears its value when its shown event comes: answer one tick later
                    if (seen[0] != w)
                    {
                        seen[0] = w;
                        return;
                    }
                    timer.stop();
                    answer.accept((JDialog)w);
                    return;
                }
            }
        });
        timer.start();
        timers.add(timer);
    }

    /**
     * A depth-first search for the first component of the type. With a null text any such
     * component matches; otherwise its text or tooltip must equal the text. A component is then
     * cast to AbstractButton, so a text may be given only for button types. Returns null when
     * nothing matches.
     */
    public static <T extends Component> T find(Container c, Class<T> type, String text)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText()) || text.equals(((AbstractButton)child).getToolTipText())))
            {
                return type.cast(child);
            }
            // A component that does not match is searched into before its next sibling is tried.
            T found = child instanceof Container ? find((Container)child, type, text) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    static Consumer<JDialog> press(String button)
    {
        // Clicks the first button in the dialog whose text or tooltip is the label.
        return d -> find(d, AbstractButton.class, button).doClick();
    }

    static Consumer<JDialog> choose(File file)
    {
        return d -> {
            // The chooser inside the dialog is given the file and approved, as its approve button
            // would do.
            JFileChooser chooser = find(d, JFileChooser.class, null);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    void run(String id)
    {
        // The id serves as the failure message, so a missing action names itself.
        assertNotNull(actions.get(id), id);
        // The action runs on the calling thread and gets a null event.
        actions.get(id).actionPerformed(null);
    }

    int count(Class type)
    {
        int n = 0;
        // Counts the viewer's objects that are instances of the type, instances of subclasses
        // included.
        for (Object o : client.eroomViewer.getObjects())
        {
            n += type.isInstance(o) ? 1 : 0;
        }
        return n;
    }

    void room() throws InterruptedException
    {
        // The two rows hold the x and the y values of the corners (0, 0), (4, 0), (4, 3) and (0,
        // 3). They make a 4 by 3 room with four walls and an area of 12.
        new WallBuilder(client, new double[][] {{0, 4, 4, 0}, {0, 0, 3, 3}}, false).start();
        // the 3D view follows on the room editor's update timer
        for (int i = 0; i < 50 && !client.eroomViewer.pendingRepresentations.isEmpty(); i++)
        {
            // Up to 50 rounds of 100 ms, about 5 seconds.
            Thread.sleep(100);
        }
    }

    @Test
    void exportWritesTheSceneAsVrml() throws Exception
    {
        room();
        File wrl = dir.resolve("room.wrl").toFile();
        // The chooser's answer is registered before the action that opens it.
        answer(null, choose(wrl));
        run("ExportAction");
        String text = new String(Files.readAllBytes(wrl.toPath()));
        // The file must begin with the VRML 2.0 header. Below, the Shapes are counted as the
        // number of split pieces minus one.
        assertTrue(text.startsWith("#VRML V2.0"), text.substring(0, Math.min(80, text.length())));
        // the four walls, the far corner's wall at (4, 3)
        assertEquals(4, text.split("Shape").length - 1);
        // The plan's x and y appear as the 3D x and z at height 0, so the plan corner (4, 3)
        // becomes the translation 4.0 0.0 3.0.
        assertTrue(text.contains("translation 4.0 0.0 3.0"));
    }

    @Test
    void wasteIsShownPerFloorRegion() throws Exception
    {
        String[] message = new String[1];
        // With no room yet, the job shows a Message dialog; the callback records the dialog's
        // title and closes it with OK.
        answer("Message", d -> { message[0] = d.getTitle(); press("OK").accept(d); });
        run("BlendAction");
        assertEquals("Message", message[0]);

        room();
        FloorRegion region = (FloorRegion)client.getFloorRegions().get(0);
        // Pattern choice 0 is set and the parquet is laid, so the waste has something to measure.
        region.setMainPatternsChoice(0);
        region.doUpdateParquet();
        Object[] row = new Object[5];
        answer("Waste", d -> {
            // Reads the first five cells of row 0 before the dialog is closed.
            JTable table = find(d, JTable.class, null);
            for (int i = 0; i < 5; i++)
            {
                row[i] = table.getValueAt(0, i);
            }
            press("Close").accept(d);
        });
        run("BlendAction");
        // 14 and 12 are the perimeter of the 4 by 3 room, 2 × (4 + 3), and its area. Column 3 must
        // not fall below the area, and column 4 must be above zero.
        assertEquals(14.0, (Double)row[1], 0.01);
        assertEquals(12.0, (Double)row[2], 0.01);
        assertTrue((Double)row[3] >= 12.0);
        assertTrue((Double)row[4] > 0.0);
    }

    @Test
    void optiAufmassMeasurementBecomesARoom() throws Exception
    {
        File xml = dir.resolve("flat.xml").toFile();
        // The measurement holds one room with the corners 0,0 4,0 4,3 0,3 and a height of 2.6,
        // plus one door on edge 0.
        Files.write(xml.toPath(), ("<?xml version=\"1.0\"?>\n<flat>\n <room points=\"0,0 4,0 4,3 0,3\" height=\"2.6\">\n"
            + "  <door edge=\"0\" x=\"1.5\" width=\"0.9\" height=\"2.0\"/>\n </room>\n</flat>\n").getBytes());
        answer(null, choose(xml));
        run("ImportOptiAufmassAction");
        assertEquals(4, count(Wall.class));
        assertEquals(1, count(Door.class));
        // The area is compared as an absolute value, so the winding of the corners does not
        // matter.
        assertEquals(12.0, Math.abs(((FloorRegion)client.getFloorRegions().get(0)).getArea()), 0.01);
    }

    @Test
    void moduleUpdateIsImported() throws Exception
    {
        File request = new File("licenseRequest.dat");
        Properties update = new Properties();
        // RequestKey copies this machine's request file when one exists, and is an empty string
        // otherwise.
        update.setProperty("RequestKey", request.exists() ? new String(Files.readAllBytes(request.toPath())) : "");
        update.setProperty("Version", "8");
        update.setProperty("Rln", "R-43");
        // The inner zip holds repository.cfg with the same properties. Its bytes become
        // repository.dat inside the outer .rps zip, next to update.properties.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(data);
        zip.putNextEntry(new ZipEntry("repository.cfg"));
        update.store(zip, null);
        zip.close();
        File rps = dir.resolve("module.rps").toFile();
        zip = new ZipOutputStream(new FileOutputStream(rps));
        zip.putNextEntry(new ZipEntry("update.properties"));
        update.store(zip, null);
        zip.putNextEntry(new ZipEntry("repository.dat"));
        zip.write(data.toByteArray());
        zip.close();
        try
        {
            answer(null, choose(rps));
            run("ImportModuleAction");
            // RepositoryUpdater checked the data out and took over the update's settings
            assertArrayEquals(data.toByteArray(), Files.readAllBytes(new File("repository.dat").toPath()));
            assertEquals("R-43", ApplicationConfig.getProperty("Repository.rln"));
            assertEquals("8", ApplicationConfig.getProperty("Repository.Version"));
            assertEquals("module", ApplicationConfig.getProperty("Repository.restartMode"));
            assertEquals(rps.toString(), ApplicationConfig.getProperty("Parkettstudio.updatePath"));
        }
        finally
        {
            // repository.dat is written to the working folder, so it is removed even when an
            // assertion fails.
            new File("repository.dat").delete();
        }
    }

    @Test
    void settingsAreChangedInTheirDialog()
    {
        // The setting is read first, so the test can check that it flipped and then put it back.
        boolean before = Boolean.valueOf(ApplicationConfig.getProperty("Settings.ComputeParquet")).booleanValue();
        answer(null, d -> {
            // The first check box in the dialog is clicked once, then OK is pressed.
            find(d, JCheckBox.class, null).doClick();
            press("OK").accept(d);
        });
        run("ConfigurationAction");
        assertEquals(String.valueOf(!before), ApplicationConfig.getProperty("Settings.ComputeParquet"));
        // Restores the value read at the start.
        ApplicationConfig.setProperty("Settings.ComputeParquet", String.valueOf(before));
    }

    @Test
    void helpOpensTheHelpFileOfTheLanguage()
    {
        // The localized help path is passed through substitute and must name an existing file; the
        // action itself only has to run without throwing.
        assertTrue(new File(client.substitute(ApplicationConfig.getLocalizedString("HelpMenuEntry.file"))).exists());
        run("HelpAction");
    }

    @Test
    void changeLicenceRemovesTheLicenceAfterAsking() throws Exception
    {
        // Both files sit in the folder that AppFolders resolves for 35. The content written is not
        // a valid licence; only whether each file exists is checked.
        File licence = new File(AppFolders.resolvePath(35, "license.exw")), old = new File(AppFolders.resolvePath(35, "license.old"));
        Files.write(licence.toPath(), "not a licence".getBytes());
        try
        {
            // No leaves the licence in place; Yes, below, removes it and leaves license.old
            // behind.
            answer("Message", press("No"));
            run("ChangeLicenseAction");
            assertTrue(licence.exists());
            answer("Message", press("Yes"));
            run("ChangeLicenseAction");
            assertFalse(licence.exists());
            assertTrue(old.exists());
        }
        finally
        {
            // Both files are deleted even when an assertion fails.
            licence.delete();
            old.delete();
        }
    }

    @Test
    void roomIsStoredAsFavouriteAndTemplateOpenedFromTheMenuAndDeleted() throws Exception
    {
        room();
        int objects = client.eroomViewer.getObjects().size();
        // Each row holds the menu id, the add action, the edit action, the title of the add dialog
        // and the title of the edit dialog, first for favourites and then for room templates.
        String[][] lists = {{"FavoritesMenu", "AddFavoriteAction", "EditFavoriteAction", "Favourite", "Favourites"},
                            {"RoomTemplatesMenu", "AddRoomTemplateAction", "EditRoomTemplateAction", "Room template", "Room templates"}};
        for (String[] list : lists)
        {
            // a fresh install has no such folder: Add makes it
            File folder = new File((String)actions.get(list[1]).getValue(AbstractAddFileToListAction.directoryKey));
            // The folder comes from the add action's directoryKey value and must not exist before
            // the add.
            assertFalse(folder.exists());
            File file = new File(folder, "Kitchen.xml");
            try
            {
                answer(list[3], d -> {
                    // Names the stored room Kitchen, so the file is Kitchen.xml in that folder.
                    find(d, JTextField.class, null).setText("Kitchen");
                    press("OK").accept(d);
                });
                run(list[1]);
                assertTrue(file.exists(), file.toString());

                // The room is cleared before it is opened again from the menu.
                client.newDocument(false);
                JMenu menu = (JMenu)client.menuBarGroup.findById(list[0]).component;
                JMenuItem item = null;
                for (int i = 0; i < menu.getItemCount(); i++)
                {
                    // Null entries are skipped, and the last item named Kitchen is the one kept.
                    item = menu.getItem(i) != null && "Kitchen".equals(menu.getItem(i).getText()) ? menu.getItem(i) : item;
                }
                item.doClick();
                // Opening the stored room gives back as many objects as the room had.
                assertEquals(objects, client.eroomViewer.getObjects().size());

                String[] question = new String[1];
                answer(list[4], d -> {
                    // The Warning answer is registered inside the list dialog's callback, so its
                    // timer starts only once that dialog is up. Delete then shows the Warning
                    // dialog modally on the event thread, and the dialog's own event loop lets
                    // that timer press Yes before Close is pressed.
                    answer("Warning", w -> {
                        question[0] = (String)find(w, JOptionPane.class, null).getMessage();
                        press("Yes").accept(w);
                    });
                    press("Delete").accept(d);
                    press("Close").accept(d);
                });
                run(list[2]);
                assertFalse(file.exists());
                assertEquals("Delete the selected file?", question[0]);
            }
            finally
            {
                // folder.delete removes only an empty folder, so the file is deleted first.
                file.delete();
                folder.delete();
            }
        }
    }

    @Test
    void undoAndRedoFollowTheEditsWithoutTheEditMenu() throws Exception
    {
        Action undo = actions.get("UndoAction"), redo = actions.get("RedoAction");
        // A new client starts with nothing to undo.
        assertFalse(undo.isEnabled());
        // Executing an AddWallAction is enough to enable undo; the Edit menu plays no part.
        new AddWallAction(client.eroomViewer, new Wall()).execute(true);
        assertTrue(undo.isEnabled());
        run("UndoAction");
        // Undo removes the only wall and enables redo.
        assertEquals(0, count(Wall.class));
        assertTrue(redo.isEnabled());
    }

    static Consumer<JDialog> type(String text)
    {
        return d -> {
            // Fills the dialog's first text field and confirms with OK.
            find(d, JTextField.class, null).setText(text);
            press("OK").accept(d);
        };
    }

    @Test
    void quoteOfTheRoomIsMadeForANewCustomerFoundLoadedAndPrinted() throws Exception
    {
        // Points the quote data at the temporary folder; the finally block undoes this.
        QuoteDatabaseTest.setDataFolder("test", dir.toString());
        try
        {
            room();
            // A second room, 2 by 2, with corners from (6, 0) to (8, 2), apart from the first, so
            // the plan holds two floor regions.
            new WallBuilder(client, new double[][] {{6, 8, 8, 6}, {0, 0, 2, 2}}, false).start();
            List regions = client.getFloorRegions();
            assertEquals(2, regions.size());
            for (Object region : regions)
            {
                ((FloorRegion)region).setMainPatternsChoice(0);
                ((FloorRegion)region).doUpdateParquet();
            }
            Object[] row = new Object[5];
            answer("Quotes", d -> {
                // a new customer and a new sales representative, added in their tabs
                JTabbedPane tabs = find(d, JTabbedPane.class, null);
                // Each Input answer is registered before the Add... click that opens its dialog:
                // tab 1 gets the customer, tab 2 the sales representative.
                answer("Input", type("Berger, Anna"));
                find((Container)tabs.getComponentAt(1), AbstractButton.class, "Add...").doClick();
                answer("Input", type("Huber, Max"));
                find((Container)tabs.getComponentAt(2), AbstractButton.class, "Add...").doClick();
                // New quote makes row 0 of the table, which is read before the room is cleared.
                press("New quote").accept(d);
                JTable table = find(d, JTable.class, null);
                for (int i = 0; i < 5; i++)
                {
                    row[i] = table.getValueAt(0, i);
                }
                // loaded back into an empty room
                client.newDocument(false);
                press("Load").accept(d);
            });
            run("CustomerAction");
            // Columns 1 and 2 hold the customer and the representative; column 4 holds a
            // BigDecimal amount that must be positive.
            assertEquals("Berger, Anna", row[1]);
            assertEquals("Huber, Max", row[2]);
            assertTrue(((BigDecimal)row[4]).signum() > 0);
            // Loading the quote brings back both regions.
            assertEquals(2, client.getFloorRegions().size());
            // The quote's id is the loaded file's name without .xml. Both the room XML and the PDF
            // for that id are expected under quotes in the temporary folder.
            String id = client.currentFile.getName().replace(".xml", "");
            assertEquals(dir.resolve("quotes/" + id + ".xml").toFile(), client.currentFile);
            assertTrue(new String(Files.readAllBytes(dir.resolve("quotes/" + id + ".pdf"))).startsWith("%PDF"));
        }
        finally
        {
            // The database is shut down and the data folder reset even when an assertion fails.
            HsqlDatabaseManager.shutdownDatabase();
            QuoteDatabaseTest.setDataFolder(null, null);
        }
    }

    @Test
    void newAsksToSaveTheChangesAndClearsTheRoom() throws Exception
    {
        // A new wall marks the document modified, so New asks whether to save.
        new AddWallAction(client.eroomViewer, new Wall()).execute(true);
        assertTrue(client.getUndoManager().isModified());
        // No discards the changes, so New clears the room.
        answer("Message", press("No"));
        run("NewAction");
        assertEquals(0, count(Wall.class));
    }

    @Test
    void newKeepsTheRoomWhenItsSaveIsCancelled() throws Exception
    {
        new AddWallAction(client.eroomViewer, new Wall()).execute(true);
        answer("Message", d -> {
            // Yes leads to a save chooser. The answer that cancels the chooser is registered
            // before Yes is pressed.
            answer(null, c -> find(c, JFileChooser.class, null).cancelSelection());
            press("Yes").accept(d);
        });
        run("NewAction");
        // The cancelled save keeps the wall and the modified state.
        assertEquals(1, count(Wall.class));
        assertTrue(client.getUndoManager().isModified());
    }

    @Test
    void saveAsWritesTheRoomToTheChosenFile() throws Exception
    {
        room();
        // The file is chosen without an extension, and the client is expected to add .xml.
        File file = dir.resolve("room").toFile();
        answer(null, choose(file));
        run("SaveAsAction");
        assertEquals(new File(file.getPath() + ".xml"), client.currentFile);
        // detectFormat must read the written file as the eroom format, and the frame's title must
        // show the file name.
        assertEquals("eroom", client.detectFormat(client.currentFile, null));
        assertTrue(client.frame.getTitle().endsWith("room.xml"));
    }

    @Test
    void deleteRemovesTheSelectedObject() throws Exception
    {
        // Two walls are added and the second is selected; Delete must remove only that one.
        new AddWallAction(client.eroomViewer, new Wall()).execute(true);
        Wall wall = new Wall();
        new AddWallAction(client.eroomViewer, wall).execute(true);
        client.eroomViewer.setSelectedObjects(wall, true);
        run("DeleteAction");
        assertEquals(1, count(Wall.class));
        assertFalse(client.eroomViewer.getObjects().contains(wall));
    }

    /** A wall drawn with the command panel's Add wall: it gets its automatic dimensioning line. */
    Wall wall(double x1, double y1, double x2, double y2)
    {
        // Relies on the new wall being the selected object after its second click.
        find(client.frame.getContentPane(), AbstractButton.class, "Add Wall").doClick();
        click(x1, y1, false);
        click(x2, y2, false);
        return (Wall)client.eroomViewer.getSelectedObject();
    }

    void saveAndOpen(File file) throws Exception
    {
        // Each chooser answer is registered right before its own action; the same file is first
        // saved and then opened.
        answer(null, choose(file));
        run("SaveAsAction");
        answer(null, choose(file));
        run("OpenAction");
        // Opening replaces the views' representations; this waits up to 5 seconds for them.
        for (int i = 0; i < 50 && !client.eroomViewer.pendingRepresentations.isEmpty(); i++)
        {
            Thread.sleep(100);
        }
    }

    @Test
    void wallsAreSelectedBesideTheirDimensioningLinesAndOpenKeepsThePlanScale() throws Exception
    {
        client.frame.pack();
        // Two walls meet at (4, 0), and each is drawn with its own dimensioning line.
        Wall first = wall(0, 0, 4, 0);
        wall(4, 0, 4, 3);
        assertEquals(2, count(DimensioningLine.class));
        // the second wall's line lies beside it (x = 4), not mirrored through its start
        for (double x : ((DimensioningLine)client.eroomViewer.getObjects().get(client.eroomViewer.getObjects().size() - 1)).getPolygon()[0])
        {
            // Row 0 of the polygon holds the x values, and every point must lie within 1 of x = 4.
            assertEquals(4, x, 1);
        }
        // A click 0.05 below the middle of the first wall must select that wall.
        click(2, -0.05, false);
        assertSame(first, client.eroomViewer.getSelectedObject());

        saveAndOpen(dir.resolve("room.xml").toFile());
        assertEquals(2, count(DimensioningLine.class));
        // the plan is fitted to the room, not to its labels: a wall drawn now has its length
        Wall third = wall(0, 0, 0, 3);
        // The third wall runs from (0, 0) to (0, 3), so its drawn length must be 3 within 0.01.
        assertEquals(3.0, Math.hypot(third.getPoint(1).x - third.getPoint(0).x, third.getPoint(1).y - third.getPoint(0).y), 0.01);
    }

    @Test
    void aLaidRoomIsOpenedWithItsPatternLaid() throws Exception
    {
        room();
        FloorRegion region = (FloorRegion)client.getFloorRegions().get(0);
        // Pattern choice 1 is used instead of 0, so the reopened room shows that the choice was
        // stored.
        region.setMainPatternsChoice(1);
        region.doUpdateParquet();
        saveAndOpen(dir.resolve("laid.xml").toFile());
        // Opening replaces the objects, so the region is fetched again.
        region = (FloorRegion)client.getFloorRegions().get(0);
        region.getMainPatterns();
        assertEquals(1, region.getMainPatternsChoice());
        // The laid pattern must equal entry 1 of the viewer's pattern list.
        assertEquals(((Appearance2)client.eroomViewer.getPatterns().getElementAt(1)).pattern, region.getPattern(0).pattern);
        // Waits up to 5 seconds for the floor's texture points to be computed.
        for (int i = 0; i < 50 && region.getBoden().getTextures().points.length == 0; i++)
        {
            Thread.sleep(100);
        }
        assertTrue(region.getBoden().getTextures().points.length > 0);
    }

    @Test
    void aRoomOfTheLegacyFormatIsOpened() throws Exception
    {
        room();
        File legacy = dir.resolve("legacy.xml").toFile();
        // The file is written by the viewer's writeXML alone, not by Save As; Open must still read
        // it back into four walls and the 12 square metre region.
        PrintStream out = new PrintStream(new FileOutputStream(legacy), true, "UTF-8");
        client.eroomViewer.writeXML(new XMLWriter(out));
        out.close();
        client.newDocument(false);
        answer(null, choose(legacy));
        run("OpenAction");
        assertEquals(4, count(Wall.class));
        assertEquals(12.0, Math.abs(((FloorRegion)client.getFloorRegions().get(0)).getArea()), 0.01);
    }

    @Test
    void theMarkerDraggedOnThePlanMovesTheCamera() throws InterruptedException
    {
        client.frame.pack();
        client.newDocument(false);
        // the camera moved by View > Default view first (its animation ends by placing the marker): the marker shows its place on the plan
        int start = client.eroomViewer.cursorX;
        find(((JMenu)client.menuBarGroup.findById("ViewMenu").component).getPopupMenu(), AbstractButton.class, "Default view").doClick();
        for (int i = 0; i < 50 && client.eroomViewer.cursorX == start; i++)
        {
            Thread.sleep(100);
        }
        float[] before = client.camera.viewpoint.getPosition().toFloatArray();
        // The marker's panel point, which must lie inside the plan, is where the drag starts.
        int x = client.eroomViewer.cursorX, y = client.eroomViewer.cursorY;
        Component plan = client.eroomViewer.getGraphicsManager().getContainer();
        assertTrue(plan.contains(x, y), x + "," + y);
        // These events are sent through dispatchEvent to the plan component, unlike click, which
        // calls the viewer's listener methods directly.
        plan.dispatchEvent(new MouseEvent(plan, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, 1));
        // The drag goes 100 px left and 80 px up, and the release happens there.
        plan.dispatchEvent(new MouseEvent(plan, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x - 100, y - 80, 0, false, 1));
        plan.dispatchEvent(new MouseEvent(plan, MouseEvent.MOUSE_RELEASED, 0, 0, x - 100, y - 80, 1, false, 1));
        Vector3f2 after = client.camera.viewpoint.getPosition();
        // up and to the left on the plan, and the camera's move put the marker where it was dropped
        assertTrue(after.x < before[0] - 0.5 && after.z < before[2] - 0.5, after.toString());
        assertEquals(x - 100, client.eroomViewer.cursorX);
        assertEquals(y - 80, client.eroomViewer.cursorY);
    }

    @Test
    void theDividerBetweenThePlanAndThe3DViewIsDraggedToWidenThePlan() throws Exception
    {
        // The frame is shown at 1280 by 1000, so the split pane is laid out and painted.
        client.frame.setSize(1280, 1000);
        client.frame.setVisible(true);
        // the split takes its first place when it is painted
        for (int i = 0; i < 50 && client.view3D.getDividerLocation() < 0; i++)
        {
            Thread.sleep(100);
        }
        // An empty invokeAndWait lets the events queued before it finish.
        SwingUtilities.invokeAndWait(() -> {});
        Component divider = ((BasicSplitPaneUI)client.view3D.getUI()).getDivider();
        int location = client.view3D.getDividerLocation();
        // pressed, dragged and released before the split lays out anew (the events' points are the divider's as pressed)
        SwingUtilities.invokeAndWait(() -> {
            // The drag moves 200 px along x from the press point, so the divider should end up 200
            // px further right.
            divider.dispatchEvent(new MouseEvent(divider, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 2, 100, 1, false, 1));
            divider.dispatchEvent(new MouseEvent(divider, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 202, 100, 0, false, 1));
            divider.dispatchEvent(new MouseEvent(divider, MouseEvent.MOUSE_RELEASED, 0, 0, 202, 100, 1, false, 1));
        });
        assertEquals(location + 200, client.view3D.getDividerLocation());
        // the plan paints all of its new width
        SwingUtilities.invokeAndWait(() -> {});
        Component plan = client.eroomViewer.getGraphicsManager().getContainer();
        // The plan is painted into an ARGB image on the event thread. The pixel two in from the
        // top-right corner must be opaque, which shows that the widened part was painted.
        BufferedImage image = new BufferedImage(plan.getWidth(), plan.getHeight(), BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> plan.paint(image.getGraphics()));
        assertEquals(255, image.getRGB(plan.getWidth() - 2, 2) >>> 24);
    }

    @Test
    void theClientStartsWithSetup3DsSoftwareBrowser() throws Exception
    {
        // what Setup3D's "Software" choice writes
        ApplicationConfig.setProperty("X3DControl.browser", ApplicationConfig.getProperty("Setup3D.softwareBrowser"));
        client.frame.dispose();
        // A new client is built after the setting changes; end then disposes this client's frame.
        client = ParkettstudioClientTest.roomEditor();
        assertTrue(client.browser instanceof Shout3DBrowser);
        room();
        assertEquals(4, count(Wall.class));
        // Puts the Java 3D browser back for the tests that follow.
        ApplicationConfig.setProperty("X3DControl.browser", "com.belretra.x3d.java3d.Java3DBrowser");
    }

    /** A click on the client's plan at the world point, the mouse moved there first; the right button ends a command. */
    void click(double x, double y, boolean right)
    {
        // A 2 by 1 array, with x in row 0 and y in row 1, is transformed in place to panel
        // coordinates and then rounded to whole pixels.
        double[][] p = {{x}, {y}};
        client.eroomViewer.getWorldToPanelTransformation().transformPoints(p, 0, p, 0, 1);
        Component plan = client.eroomViewer.getGraphicsManager().getContainer();
        int px = (int)Math.round(p[0][0]), py = (int)Math.round(p[1][0]), button = right ? 3 : 1;
        // The viewer's listener methods are called directly, in the order move, press, release;
        // button 3 is the right button.
        client.eroomViewer.mouseMoved(new MouseEvent(plan, MouseEvent.MOUSE_MOVED, 0, 0, px, py, 0, false));
        client.eroomViewer.mousePressed(new MouseEvent(plan, MouseEvent.MOUSE_PRESSED, 0, right ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK, px, py, 1, false, button));
        client.eroomViewer.mouseReleased(new MouseEvent(plan, MouseEvent.MOUSE_RELEASED, 0, 0, px, py, 1, false, button));
    }

    /**
     * Returns the first object of the type in the viewer's list order, or null.
     */
    Object first(Class type)
    {
        for (Object o : client.eroomViewer.getObjects())
        {
            if (type.isInstance(o))
            {
                return o;
            }
        }
        return null;
    }

    AbstractButton button(String text)
    {
        // Searches the frame's content pane for a button by its text or tooltip.
        return find(client.frame.getContentPane(), AbstractButton.class, text);
    }

    void drawRoom()
    {
        // the plan fitted to its window
        client.frame.setSize(1200, 800);
        client.frame.validate();
        client.eroomViewer.rescaleViews();
        // Three corners are clicked with the left button and the fourth with the right, which ends
        // the command. The result is the closed 4 by 3 room of four walls.
        button("Add Closed Wall Group").doClick();
        click(0, 0, false);
        click(4, 0, false);
        click(4, 3, false);
        click(0, 3, true);
    }

    @Test
    void roundWallsAndAFloorRegionAreDrawnFromTheCommandPanels() throws Exception
    {
        drawRoom();
        assertEquals(4, count(Wall.class));
        // an arc of 14 walls from (5, 0) to (5, 3) through (6, 1.5)
        button("Add Round Wall Group").doClick();
        click(5, 0, false);
        click(5, 3, false);
        click(6, 1.5, false);
        // The 4 room walls plus the 14 walls of the arc.
        assertEquals(18, count(Wall.class));
        // The largest end x over all walls must be 6, the arc's middle point.
        double right = 0;
        for (Object o : client.eroomViewer.getObjects())
        {
            right = o instanceof Wall ? Math.max(right, ((Wall)o).getPoint(1).x) : right;
        }
        assertEquals(6, right, 0.01);

        // the floor's commands wait for a selected region; a region drawn by hand is cut from it
        String[] floorCommands = {"Add Floor Region", "Exchange Elements", "Assign Accessory"};
        for (String c : floorCommands)
        {
            // All three commands are disabled while no floor region is selected.
            assertFalse(button(c).isEnabled(), c);
        }
        FloorRegion region = (FloorRegion)client.getFloorRegions().get(0);
        double area = Math.abs(region.getArea());
        // A click at (3, 2.5), inside the room and away from its walls, selects the room's region.
        click(3, 2.5, false);
        assertSame(region, client.eroomViewer.getSelectedObject());
        for (String c : floorCommands)
        {
            assertTrue(button(c).isEnabled(), c);
        }
        button("Add Floor Region").doClick();
        // A square from (0.5, 0.5) to (2, 2) with a side of 1.5, so its area is 2.25 and its
        // perimeter 6. The right click on the last corner ends the command.
        click(0.5, 0.5, false);
        click(2, 0.5, false);
        click(2, 2, false);
        click(0.5, 2, true);
        assertEquals(2, client.getFloorRegions().size());
        assertEquals(2.25, Math.abs(((FloorRegion)client.getFloorRegions().get(1)).getArea()), 0.01);
        // lengths shown rounded as areas are
        assertTrue(((FloorRegion)client.getFloorRegions().get(1)).getRegionInfo().contains("perimeter: 6.00 m"));
        // The new region is cut from the first, whose area drops by 2.25.
        assertEquals(area - 2.25, Math.abs(region.getArea()), 0.01);
    }

    @Test
    void optionsShowAndHideWallsBarsAndDimensioningLines() throws Exception
    {
        drawRoom();
        // a wall drawn alone has its dimensioning line
        button("Add Wall").doClick();
        // A wall from (0, 5) to (3, 5), away from the room, brings its own dimensioning line.
        click(0, 5, false);
        click(3, 5, false);
        DimensioningLine line = (DimensioningLine)first(DimensioningLine.class);
        Wall wall = (Wall)first(Wall.class);
        FloorRegion region = (FloorRegion)client.getFloorRegions().get(0);
        String[] options = {"ShowWalls", "ShowDimensioningLines", "Generate3DBars"};
        // Each option is set first off and then on through SELECTED_KEY, and the visibility of the
        // wall, the line and the region must follow each time.
        for (boolean on : new boolean[] {false, true})
        {
            for (String id : options)
            {
                actions.get(id).putValue(javax.swing.Action.SELECTED_KEY, on);
            }
            assertEquals(on, wall.findRepresentation3D().visible);
            assertEquals(on, ((Representation2D)line.findRepresentation2D()).visible);
            assertEquals(on, region.findRepresentation3D().visible);
        }
        // a wall drawn while the option is off has its line hidden too
        actions.get("ShowDimensioningLines").putValue(javax.swing.Action.SELECTED_KEY, false);
        button("Add Wall").doClick();
        click(0, 6, false);
        click(3, 6, false);
        // Counts every dimensioning line whose 2D representation is visible, the earlier line
        // included.
        assertEquals(0, client.eroomViewer.getObjects().stream().filter(o -> o instanceof DimensioningLine && ((Representation2D)((DimensioningLine)o).findRepresentation2D()).visible).count());
    }

    @Test
    void propertiesPanelWidensToTheFieldsOfTheSelection() throws Exception
    {
        // The frame is shown at 1200 by 800, so the properties panel has a real width.
        client.frame.setSize(1200, 800);
        client.frame.setVisible(true);
        room();
        JScrollPane properties = client.eroomViewer.getPropertiesPanel();
        SwingUtilities.invokeAndWait(() -> {});
        // The panel's width with nothing selected.
        int nothing = properties.getWidth();
        // The wall is selected on the event thread, and the two empty invokeAndWait calls after it
        // let the layout it starts finish.
        SwingUtilities.invokeAndWait(() -> client.eroomViewer.setSelectedObjects((Wall)first(Wall.class), true));
        SwingUtilities.invokeAndWait(() -> {});
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(properties.getWidth() > nothing);
        // The viewport must be at least as wide as its view's preferred width, so no field is cut
        // off.
        assertTrue(properties.getViewport().getWidth() >= properties.getViewport().getView().getPreferredSize().width);
    }

    /** Stores the camera's view under the name through View > Add view, its name dialog answered from the event thread; returns the dialog's title. */
    String storeView(String name) throws Exception
    {
        String[] title = new String[1];
        // Unlike answer, this timer answers on the first tick that finds a NameDialog. That
        // dialog's fields are an AWT TextField and Button, which findAwt finds, and OK is sent by
        // calling actionPerformed with the button as the source.
        Timer timer = new Timer(200, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof NameDialog && w.isShowing())
                {
                    timer.stop();
                    title[0] = ((NameDialog)w).getTitle();
                    findAwt(w, TextField.class).setText(name);
                    ((NameDialog)w).actionPerformed(new ActionEvent(findAwt(w, Button.class), 0, "OK"));
                }
            }
        });
        timer.start();
        timers.add(timer);
        // clicked on the event thread, as a user does: a modal dialog shown from the test's thread and hidden before its loop starts blocks it for good
        SwingUtilities.invokeAndWait(((JMenu)client.menuBarGroup.findById("ViewMenu").component).getItem(0)::doClick);
        // The timer stores the title while the modal dialog is up, before doClick returns.
        return title[0];
    }

    @Test
    void aViewIsStoredUnderItsNameAndTheBackgroundColourChosen() throws Exception
    {
        // Item 0 of the View menu is its add-view entry, and the stored name becomes the menu's
        // last item.
        assertEquals("Store view", storeView("Kitchen"));
        JMenu view = (JMenu)client.menuBarGroup.findById("ViewMenu").component;
        assertEquals("Kitchen", view.getItem(view.getItemCount() - 1).getText());

        run("BlueBrowserColor");
        assertEquals(new Color(153, 204, 255), client.control.background.getColor());
    }

    @Test
    void storedViewsRenamedAndDeletedInEditViewsLeaveTheViewMenu() throws Exception
    {
        // Two views are stored, so the dialog's list holds Door at index 0 and Window at index 1.
        storeView("Door");
        storeView("Window");
        JMenu view = (JMenu)client.menuBarGroup.findById("ViewMenu").component;
        // Door renamed to Balcony, then Window deleted
        answer("Stored views", d -> {
            // Rename is pressed before any selection is made here, and the test expects Door to be
            // the view renamed.
            answer("Rename view", r -> {
                find(r, JTextField.class, null).setText("Balcony");
                press("OK").accept(r);
            });
            press("Rename").accept(d);
            // Index 1 is Window.
            find(d, JList.class, null).setSelectedIndex(1);
            press("Delete").accept(d);
            press("Close").accept(d);
        });
        find(view.getPopupMenu(), AbstractButton.class, "Edit views...").doClick();
        // The menu ends with Default view followed by the one stored view that is left.
        assertEquals("Default view", view.getItem(view.getItemCount() - 2).getText());
        assertEquals("Balcony", view.getItem(view.getItemCount() - 1).getText());
    }

    /**
     * A depth-first search by type alone. A matching container is returned without looking inside
     * it, and null is returned when nothing matches.
     */
    static <T extends Component> T findAwt(Container c, Class<T> type)
    {
        for (Component child : c.getComponents())
        {
            T found = type.isInstance(child) ? type.cast(child) : child instanceof Container ? findAwt((Container)child, type) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    @Test
    void thePlanIsZoomedAndPannedWithItsViewToolBar()
    {
        // Copied, so the later reads compare with the transformation as it was.
        AffineTransform2D before = new AffineTransform2D(client.eroomViewer.getWorldToPanelTransformation());
        button("Zoom (click: in, shift-click: out, drag: the area)").doClick();
        Component plan = client.eroomViewer.getGraphicsManager().getContainer();
        // With the zoom tool, a press, release and click at the same point (100, 100) make a plain
        // click, which must double the scale m00.
        client.eroomViewer.mousePressed(new MouseEvent(plan, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, 1));
        client.eroomViewer.mouseReleased(new MouseEvent(plan, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 100, 1, false, 1));
        client.eroomViewer.mouseClicked(new MouseEvent(plan, MouseEvent.MOUSE_CLICKED, 0, 0, 100, 100, 1, false, 1));
        assertEquals(2 * before.m00, client.eroomViewer.getWorldToPanelTransformation().m00, 1e-9);
        button("Pan the plan").doClick();
        // The x translation before the pan; a 30 px drag to the right must add 30 to it.
        double x = client.eroomViewer.getWorldToPanelTransformation().m02;
        client.eroomViewer.mousePressed(new MouseEvent(plan, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, 1));
        client.eroomViewer.mouseDragged(new MouseEvent(plan, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 130, 100, 1, false, 1));
        assertEquals(x + 30, client.eroomViewer.getWorldToPanelTransformation().m02, 1e-9);
    }
}
