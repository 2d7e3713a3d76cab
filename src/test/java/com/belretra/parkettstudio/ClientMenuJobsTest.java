package com.belretra.parkettstudio;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.eroom.Door;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.Wall;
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

import esign.CatalogBrowser;
import esign.CatalogManager;
import esign.WallBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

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
    @TempDir
    Path dir;

    ParkettstudioClient client;
    ActionMap actions;
    static List<Timer> timers = new ArrayList<>();

    @BeforeEach
    void client()
    {
        client = new ParkettstudioClient(new String[0]);
        ApplicationConfig.setProperty("License.enable_pl", "true");
        ApplicationConfig.setProperty("License.enable_oa", "true");
        // a client started without the flags hid these (one instance of each action per program)
        Class[] gated = {ExportToVRMLAction.class, CalculateWasteAction.class, ImportOptiAufmassAction.class, DeleteRetargetAction.class};
        for (int i = 0; i < gated.length; i++)
        {
            ((BaseAction)BaseAction.create(gated[i])).setPresentable(true);
        }
        client.createFrame();
        CatalogManager.setInstance(client.priceCatalog = CatalogBrowser.loadCatalog("catalog.xml.gz"));
        client.create3DView();
        client.createMenus();
        client.createRoomEditor();
        actions = client.frame.getJMenuBar().getActionMap();
    }

    @AfterEach
    void end()
    {
        ApplicationConfig.setProperty("License.enable_pl", "false");
        ApplicationConfig.setProperty("License.enable_oa", "false");
        UndoManager.instance = new UndoManager();
        client.frame.dispose();
        timers.forEach(Timer::stop);
        timers.clear();
    }

    /** Answers the next dialog of this title (null: any) from the event thread. */
    public static void answer(String title, Consumer<JDialog> answer)
    {
        Timer timer = new Timer(200, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((JDialog)w).getTitle())))
                {
                    timer.stop();
                    answer.accept((JDialog)w);
                    return;
                }
            }
        });
        timer.start();
        timers.add(timer);
    }

    public static <T extends Component> T find(Container c, Class<T> type, String text)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
            {
                return type.cast(child);
            }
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
        return d -> find(d, AbstractButton.class, button).doClick();
    }

    static Consumer<JDialog> choose(File file)
    {
        return d -> {
            JFileChooser chooser = find(d, JFileChooser.class, null);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    void run(String id)
    {
        assertNotNull(actions.get(id), id);
        actions.get(id).actionPerformed(null);
    }

    int count(Class type)
    {
        int n = 0;
        for (Object o : client.eroomViewer.getObjects())
        {
            n += type.isInstance(o) ? 1 : 0;
        }
        return n;
    }

    void room() throws InterruptedException
    {
        new WallBuilder(client, new double[][] {{0, 4, 4, 0}, {0, 0, 3, 3}}, false).start();
        // the 3D view follows on the room editor's update timer
        for (int i = 0; i < 50 && !client.eroomViewer.pendingRepresentations.isEmpty(); i++)
        {
            Thread.sleep(100);
        }
    }

    @Test
    void exportWritesTheSceneAsVrml() throws Exception
    {
        room();
        File wrl = dir.resolve("room.wrl").toFile();
        answer(null, choose(wrl));
        run("ExportAction");
        String text = new String(Files.readAllBytes(wrl.toPath()));
        assertTrue(text.startsWith("#VRML V2.0"), text.substring(0, Math.min(80, text.length())));
        // the four walls, the far corner's wall at (4, 3)
        assertEquals(4, text.split("Shape").length - 1);
        assertTrue(text.contains("translation 4.0 0.0 3.0"));
    }

    @Test
    void wasteIsShownPerFloorRegion() throws Exception
    {
        String[] message = new String[1];
        answer("Message", d -> { message[0] = d.getTitle(); press("OK").accept(d); });
        run("BlendAction");
        assertEquals("Message", message[0]);

        room();
        FloorRegion region = (FloorRegion)client.getFloorRegions().get(0);
        region.setMainPatternsChoice(0);
        region.doUpdateParquet();
        Object[] row = new Object[5];
        answer("Waste", d -> {
            JTable table = find(d, JTable.class, null);
            for (int i = 0; i < 5; i++)
            {
                row[i] = table.getValueAt(0, i);
            }
            press("Close").accept(d);
        });
        run("BlendAction");
        assertEquals(14.0, (Double)row[1], 0.01);
        assertEquals(12.0, (Double)row[2], 0.01);
        assertTrue((Double)row[3] >= 12.0);
        assertTrue((Double)row[4] > 0.0);
    }

    @Test
    void optiAufmassMeasurementBecomesARoom() throws Exception
    {
        File xml = dir.resolve("flat.xml").toFile();
        Files.write(xml.toPath(), ("<?xml version=\"1.0\"?>\n<flat>\n <room points=\"0,0 4,0 4,3 0,3\" height=\"2.6\">\n"
            + "  <door edge=\"0\" x=\"1.5\" width=\"0.9\" height=\"2.0\"/>\n </room>\n</flat>\n").getBytes());
        answer(null, choose(xml));
        run("ImportOptiAufmassAction");
        assertEquals(4, count(Wall.class));
        assertEquals(1, count(Door.class));
        assertEquals(12.0, Math.abs(((FloorRegion)client.getFloorRegions().get(0)).getArea()), 0.01);
    }

    @Test
    void moduleUpdateIsImported() throws Exception
    {
        File request = new File("licenseRequest.dat");
        Properties update = new Properties();
        update.setProperty("RequestKey", request.exists() ? new String(Files.readAllBytes(request.toPath())) : "");
        update.setProperty("Version", "8");
        update.setProperty("Rln", "R-43");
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
            new File("repository.dat").delete();
        }
    }

    @Test
    void settingsAreChangedInTheirDialog()
    {
        boolean before = Boolean.valueOf(ApplicationConfig.getProperty("Settings.ComputeParquet")).booleanValue();
        answer(null, d -> {
            find(d, JCheckBox.class, null).doClick();
            press("OK").accept(d);
        });
        run("ConfigurationAction");
        assertEquals(String.valueOf(!before), ApplicationConfig.getProperty("Settings.ComputeParquet"));
        ApplicationConfig.setProperty("Settings.ComputeParquet", String.valueOf(before));
    }

    @Test
    void helpOpensTheHelpFileOfTheLanguage()
    {
        assertTrue(new File(client.substitute(ApplicationConfig.getLocalizedString("HelpMenuEntry.file"))).exists());
        run("HelpAction");
    }

    @Test
    void changeLicenceRemovesTheLicenceAfterAsking() throws Exception
    {
        File licence = new File(AppFolders.resolvePath(35, "license.exw")), old = new File(AppFolders.resolvePath(35, "license.old"));
        Files.write(licence.toPath(), "not a licence".getBytes());
        try
        {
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
            licence.delete();
            old.delete();
        }
    }

    @Test
    void roomIsStoredAsFavouriteAndTemplateOpenedFromTheMenuAndDeleted() throws Exception
    {
        room();
        int objects = client.eroomViewer.getObjects().size();
        String[][] lists = {{"FavoritesMenu", "AddFavoriteAction", "EditFavoriteAction", "Favourite", "Favourites"},
                            {"RoomTemplatesMenu", "AddRoomTemplateAction", "EditRoomTemplateAction", "Room template", "Room templates"}};
        for (String[] list : lists)
        {
            File folder = new File((String)actions.get(list[1]).getValue(AbstractAddFileToListAction.directoryKey));
            folder.mkdirs();
            File file = new File(folder, "Kitchen.xml");
            try
            {
                answer(list[3], d -> {
                    find(d, JTextField.class, null).setText("Kitchen");
                    press("OK").accept(d);
                });
                run(list[1]);
                assertTrue(file.exists(), file.toString());

                client.newDocument(false);
                JMenu menu = (JMenu)client.menuBarGroup.findById(list[0]).component;
                JMenuItem item = null;
                for (int i = 0; i < menu.getItemCount(); i++)
                {
                    item = menu.getItem(i) != null && "Kitchen".equals(menu.getItem(i).getText()) ? menu.getItem(i) : item;
                }
                item.doClick();
                assertEquals(objects, client.eroomViewer.getObjects().size());

                answer(list[4], d -> {
                    answer("Warning", press("Yes"));
                    press("Delete").accept(d);
                    press("Close").accept(d);
                });
                run(list[2]);
                assertFalse(file.exists());
            }
            finally
            {
                file.delete();
                folder.delete();
            }
        }
    }

    @Test
    void newAsksToSaveTheChangesAndClearsTheRoom() throws Exception
    {
        new AddWallAction(client.eroomViewer, new Wall()).execute(true);
        assertTrue(client.getUndoManager().isModified());
        answer("Message", press("No"));
        run("NewAction");
        assertEquals(0, count(Wall.class));
    }

    @Test
    void saveAsWritesTheRoomToTheChosenFile() throws Exception
    {
        room();
        File file = dir.resolve("room").toFile();
        answer(null, choose(file));
        run("SaveAsAction");
        assertEquals(new File(file.getPath() + ".xml"), client.currentFile);
        assertEquals("eroom", client.detectFormat(client.currentFile, null));
        assertTrue(client.frame.getTitle().endsWith("room.xml"));
    }

    @Test
    void deleteRemovesTheSelectedObject() throws Exception
    {
        new AddWallAction(client.eroomViewer, new Wall()).execute(true);
        Wall wall = new Wall();
        new AddWallAction(client.eroomViewer, wall).execute(true);
        client.eroomViewer.setSelectedObjects(wall, true);
        run("DeleteAction");
        assertEquals(1, count(Wall.class));
        assertFalse(client.eroomViewer.getObjects().contains(wall));
    }
}
