/*
 * Builds once a frame with a DrawingPanel beside a Java 3D browser, and joins an EroomViewer to
 * them with a properties panel, an undo history, a pattern list and a command panel. The
 * registered interceptor runs the before-all and before-each methods and every test on the Swing
 * event thread. Before each test the viewer, the pattern list and the global UndoManager are
 * emptied. Tests start commands, click at world coordinates mapped to panel pixels by the viewer's
 * transform, and inspect the viewer's objects. Some tests replace FloorRegion.installationCatalog
 * and the TextureDatabase instance; close() restores both from the values kept when the class
 * loaded.
 */
package com.belretra.eroom;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.assortment.dialog.CatalogItemTransferable;
import com.belretra.eroom.command.AddClosedWallGroupCmd;
import com.belretra.eroom.command.AddExpansionJointCmd;
import com.belretra.eroom.command.AddWallCmd;
import com.belretra.eroom.command.AddWallComponentCmd;
import com.belretra.eroom.command.ExchangeElementsCmd;
import com.belretra.eroom.command.AssignAccessoryCmd;
import com.belretra.eroom.command.UpdateLightmapsCmd;
import com.belretra.eroom.dialog.AccessoryDialog;
import com.belretra.eroom.editor.Editor;
import com.belretra.eroom.editor.UnitValueEditor;
import com.belretra.eroom.xml.EroomLegacyFormatTransformer;
import com.belretra.eroom.xml.EroomViewerConverter;
import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.unit.UnitValue;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.UndoManager;
import com.belretra.x3d.java3d.ImageTexture;
import com.belretra.x3d.java3d.Java3DBrowser;
import com.belretra.xml.Parser;
import com.belretra.xml.XMLUtilities;
import com.belretra.xml.XMLWriter;
import com.thoughtworks.xstream.XStream;

import esign.AlignableItem;
import esign.Appearance2;
import esign.CatalogManager;
import esign.CategoryEntry;
import esign.DrawingPanel;
import esign.Identifier;
import esign.InstallStats;
import esign.InstallationCatalog;
import esign.ItemCondition;
import esign.FloorTreeBuilder;
import esign.Pattern;
import esign.PriceTotal;
import esign.Quote;
import esign.QuoteSection;
import esign.Product2;
import esign.UndoHistory;

import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The room editor as the client joins it: a DrawingPanel, a Java 3D browser, the panels; run under a display in app/. */
class EroomViewerTest {
    static JFrame frame;
    static DrawingPanel panel;
    static EroomViewer viewer;
    static CommandPanel commands;
    /**
     * Taken when the class loads, before any test swaps in its own catalog, so close() can restore
     * the original.
     */
    static InstallationCatalog catalog0 = FloorRegion.installationCatalog;
    static TextureDatabase textures0 = TextureDatabase.getInstance();

    /** The client works on the event thread, beside the update timer of the views: so do the tests. */
    @RegisterExtension
    static InvocationInterceptor onEventThread = new InvocationInterceptor() {
        public void interceptBeforeAllMethod(Invocation<Void> i, ReflectiveInvocationContext<Method> c, ExtensionContext e) throws Throwable {
            run(i);
        }

        public void interceptBeforeEachMethod(Invocation<Void> i, ReflectiveInvocationContext<Method> c, ExtensionContext e) throws Throwable {
            run(i);
        }

        public void interceptTestMethod(Invocation<Void> i, ReflectiveInvocationContext<Method> c, ExtensionContext e) throws Throwable {
            run(i);
        }
    };

    static void run(InvocationInterceptor.Invocation<Void> invocation) throws Throwable {
        // A one-element array lets the lambda hand out a failure, since a lambda cannot assign a
        // local variable.
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                invocation.proceed();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @BeforeAll
    static void open() throws Exception {
        ApplicationConfig.instance.init("Configuration");
        // Without the client's configuration no test can run, so a failed load fails the setup.
        assertTrue(ApplicationConfig.instance.load("config/ParkettstudioClient.xml"));
        // English texts are loaded, so property names such as "Height" are looked up in that
        // locale.
        ApplicationConfig.instance.initializeLocalisationM("config/ParkettstudioClient", Locale.ENGLISH);
        // the view list of the 3D help panel needs a loaded scene (X3DHelpPanel.refreshViewCombo)
        ApplicationConfig.instance.setPropertyM("X3DHelpPanel.viewsEnabled", "false");
        Java3DBrowser browser = new Java3DBrowser();
        panel = new DrawingPanel();
        frame = new JFrame();
        frame.getContentPane().setLayout(new GridLayout(1, 2));
        frame.getContentPane().add(panel);
        // The browser's panel is created with the start scene before the frame is shown and before
        // load() is called.
        frame.getContentPane().add(browser.getPanel("x3d/Start.wrl"));
        frame.setSize(1000, 500);
        frame.setVisible(true);
        browser.load();
        viewer = new EroomViewer(panel, browser);
        viewer.setPropertiesPanel(new PropertiesPanel());
        // The viewer gets its own UndoHistory, but the tests undo through
        // UndoManager.getInstance().
        viewer.setUndoManager(new UndoHistory());
        viewer.setPatterns(new DefaultListModel());
        commands = new CommandPanel();
        viewer.addCommandPanel(commands);
    }

    @AfterAll
    static void close() {
        frame.dispose();
        FloorRegion.installationCatalog = catalog0;
        TextureDatabase.setInstance(textures0);
    }

    @BeforeEach
    void empty() {
        // Removes every object left by the test before, so helpers that take the first wall or
        // floor find this test's one.
        viewer.clear();
        ((DefaultListModel)viewer.getPatterns()).clear();
        UndoManager.getInstance().clear();
    }

    /** A click on the 2D view at the world point; the right button ends a command. */
    static void click(double x, double y, boolean right) {
        // transformPoints takes an array of x values and an array of y values; the single point is
        // converted in place.
        double[][] p = { { x }, { y } };
        viewer.getWorldToPanelTransformation().transformPoints(p, 0, p, 0, 1);
        // The button mask is set on the press only; the release carries no modifiers, as after a
        // real release.
        int mods = right ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
        int px = (int)Math.round(p[0][0]), py = (int)Math.round(p[1][0]);
        // The panel pixels are rounded, so a world point is hit only to within one pixel.
        viewer.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, mods, px, py, 1, false, right ? 3 : 1));
        viewer.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, px, py, 1, false, right ? 3 : 1));
    }

    /** Draws a closed ring of walls through the points with the "Add Closed Wall Group" command. */
    static void drawRoom(double[][] points) {
        AddClosedWallGroupCmd cmd = new AddClosedWallGroupCmd();
        commands.addCommand(cmd);
        cmd.start();
        for (int i = 0; i < points.length; ++i) {
            // Each corner is clicked with the left button, the last with the right one, which ends
            // the command and closes the ring.
            click(points[i][0], points[i][1], i == points.length - 1);
        }
        // Removes the command so the next command starts on an empty command panel.
        commands.removeAllCommands();
    }

    /**
     * isInstance also matches subclasses of the given class.
     */
    static List objectsOf(Class c) {
        List list = new ArrayList();
        for (Object o : viewer.getObjects()) {
            if (c.isInstance(o)) {
                list.add(o);
            }
        }
        return list;
    }

    static Floor floor() {
        List floors = objectsOf(Floor.class);
        // Null when the viewer has no floor, that is, before a ring of walls has been closed.
        return floors.isEmpty() ? null : (Floor)floors.get(0);
    }

    /** The area inside the walls: the outline of the floor made when the ring closed. */
    static double floorArea() {
        double[][] p = floor().getFloorPolygon();
        double area = 0;
        // Shoelace sum over the outline; for corners (0,0), (4,0), (4,3), (0,3) the terms are 0,
        // 12, 12 and 0, so 24 halves to 12.
        for (int i = 0, n = p[0].length; i < n; ++i) {
            area += p[0][i] * p[1][(i + 1) % n] - p[0][(i + 1) % n] * p[1][i];
        }
        return Math.abs(area / 2);
    }

    static double regionArea() {
        double area = 0;
        for (Object r : floor().getFloorRegions()) {
            // Region areas are taken as absolute values, since a signed area turns negative when
            // the outline runs the other way.
            area += Math.abs(((FloorRegion)r).getArea());
        }
        return area;
    }

    /**
     * A 4 by 3 rectangle, whose area is 12.
     */
    static final double[][] ROOM = { { 0, 0 }, { 4, 0 }, { 4, 3 }, { 0, 3 } };

    @Test
    void aClosedRingOfWallsMakesAFloorOfTheRightArea() {
        drawRoom(ROOM);
        // One wall for each side of the ring.
        assertEquals(4, objectsOf(Wall.class).size());
        assertNotNull(floor());
        // the walls stand outside the drawn outline: the floor is the room inside them
        assertEquals(12.0, floorArea(), 1e-6);
        // its default region covers all of it
        assertEquals(12.0, regionArea(), 1e-6);
        // and the 2D view paints it
        BufferedImage image = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
        // Painting must only complete; the image is not inspected.
        panel.paintTo(image.getGraphics(), 500, 500, true, true);
    }

    @Test
    void aDoorIsPutIntoAWallAndNoDoorWiderThanItsWall() {
        drawRoom(ROOM);
        AddWallComponentCmd cmd = new AddWallComponentCmd("Add Door", Door.class, null);
        commands.addCommand(cmd);
        cmd.start();
        panel.paintTo(new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB).getGraphics(), 500, 500, true, true);
        // At y = -0.12 the click falls just outside the edge y = 0, where the walls stand
        // according to the first test.
        click(2, -0.12, false);
        cmd.stop();
        List doors = objectsOf(Door.class);
        assertEquals(1, doors.size());
        // The door is kept only when it was placed into a wall.
        assertNotNull(((Door)doors.get(0)).wall);

        Wall wall = ((Door)doors.get(0)).wall;
        Door wide = new Door(5.0, 2.0);
        // A door 5.0 wide does not fit into a wall of the 4-long side, so add refuses it.
        assertFalse(wall.add(wide, 0.0));
    }

    @Test
    void aWallOfZeroLengthIsNotKept() {
        AddWallCmd cmd = new AddWallCmd();
        commands.addCommand(cmd);
        cmd.start();
        click(1, 1, false);
        // A second click on the same point gives a wall of zero length.
        click(1, 1, false);
        // The command ends after two clicks even when no wall is kept.
        assertNull(viewer.command);
        commands.removeAllCommands();
        assertEquals(0, objectsOf(Wall.class).size());
    }

    static Wall drawWall(double x1, double y1, double x2, double y2) {
        AddWallCmd cmd = new AddWallCmd();
        commands.addCommand(cmd);
        cmd.start();
        click(x1, y1, false);
        click(x2, y2, false);
        commands.removeAllCommands();
        // Returns the first wall, so the viewer must hold no other wall; empty() ensures that.
        return (Wall)objectsOf(Wall.class).get(0);
    }

    @Test
    void aNewWallIsDimensionedAndItsLineFollowsTheWall() {
        Wall wall = drawWall(0, 0, 3, 0);
        List lines = objectsOf(DimensioningLine.class);
        assertEquals(1, lines.size());
        DimensioningLine line = (DimensioningLine)lines.get(0);
        assertSame(wall, line.getTarget(0));
        // The line's width is the wall's length, 3 from (0,0) to (3,0).
        assertEquals(3.0, line.getWidthInternal(), 1e-6);
        wall.movePoint(1, 5, 0);
        // Moving the wall's second point to (5,0) makes the line follow it, to a width of 5.
        assertEquals(5.0, line.getWidthInternal(), 1e-6);
    }

    @Test
    void anExpansionJointIsDrawnOnTheFloor() {
        drawRoom(ROOM);
        AddExpansionJointCmd cmd = new AddExpansionJointCmd();
        commands.addCommand(cmd);
        cmd.start();
        click(1, 1, false);
        // From (1,1) to (3,1), inside the room, the joint is 2 long.
        click(3, 1, false);
        assertNull(viewer.command);
        commands.removeAllCommands();
        List joints = objectsOf(ExpansionJoint.class);
        assertEquals(1, joints.size());
        assertEquals(2.0, ((ExpansionJoint)joints.get(0)).getWidthInternal(), 1e-6);
    }

    @Test
    void aWallIsSelectedByAClickAndItsHeightEditedAndUndone() throws Exception {
        Wall wall = drawWall(0, 0, 3, 0);
        // A click at the middle of the wall selects it and fills the properties panel with its
        // editors.
        click(1.5, 0, false);
        assertSame(wall, viewer.getSelectedObject());
        UnitValueEditor height = null;
        for (Editor e : viewer.getPropertiesPanel().editors) {
            if (e.parameter.name.equals("Height")) {
                height = (UnitValueEditor)e;
            }
        }
        // The current value is copied, so the editor's own value is not changed before the edit is
        // applied.
        UnitValue value = height.currentValue.copy();
        value.quantity = new BigDecimal("3");
        // Focus gained, value set, action and focus lost follow the order of a user's edit, which
        // the editor needs in order to apply the value and record the undo step.
        height.focusGained(null);
        height.valueField.setValue(value);
        height.actionPerformed(null);
        height.focusLost(null);
        assertEquals(3.0, wall.getHeightInternal(), 1e-6);
        UndoManager.getInstance().undo();
        // Undo gives back the height the wall had before, 2.5.
        assertEquals(2.5, wall.getHeightInternal(), 1e-6);
    }

    @Test
    void theLightMapOfTheFloorIsRendered() {
        drawRoom(ROOM);
        UpdateLightmapsCmd cmd = new UpdateLightmapsCmd();
        commands.addCommand(cmd);
        cmd.start();
        commands.removeAllCommands();
        // the rendered map is the texture of the floor in 3D
        assertNotNull(((ImageTexture)floor().getLightmap().imageView).getTexture());
    }

    static String plank(String key, String texture) {
        // A plank sold by the square metre in packages of 2, at 40.00, 500 long and 70 wide.
        return "<Product><key>" + key + "</key><name>" + key + "</name><property name=\"unit\">qm</property><property name=\"packingUnit\">2</property><property name=\"privateP\">40.00</property><property name=\"length\">500</property><property name=\"width\">70</property>"
            + "<property name=\"texture\">" + texture + "</property></Product>";
    }

    /**
     * Lays the region of the floor in bar bond 1:2 of planks LD-A (500 x 70 mm), which have the alternative LD-B in
     * their category of the installation catalog: a pattern as the pattern files define it, chosen in the region's properties.
     */
    static FloorRegion layRegion() throws Exception {
        CatalogManager catalog = new CatalogManager();
        // Both planks are in category Diele, so each is the other's alternative.
        catalog.loadStream(catalog.createXStream(), new ByteArrayInputStream(("<CatalogContainer>" + plank("LD-A", "T-A")
            + plank("LD-B", "T-B") + "<Category><key>Diele</key></Category>"
            + "<CategoryItems key=\"Diele\"><item>LD-A</item><item>LD-B</item></CategoryItems></CatalogContainer>").getBytes("UTF-8")));
        // Replaces the global installation catalog; close() puts the original back.
        FloorRegion.installationCatalog = new InstallationCatalog(catalog);
        TextureDatabase textures = new TextureDatabase();
        // Both textures are registered so the planks' texture names can be resolved.
        textures.addTexture(new Texture("T-A"));
        textures.addTexture(new Texture("T-B"));
        TextureDatabase.setInstance(textures);

        Pattern definition = new Pattern();
        definition.key = "regular_1_2";
        // A single ItemCondition is the one element the pattern lays.
        definition.addElement(new ItemCondition());
        Appearance2 pattern = new Appearance2();
        pattern.setPattern(definition);
        Product2 plank = (Product2)catalog.getProductTree().getItem(new Identifier("LD-A"));
        // The pattern lays LD-A with its texture T-A.
        pattern.setItems(new InstallableItem[] { new AlignableItem(plank, textures.getTexture("T-A"), textures) });
        ((DefaultListModel)viewer.getPatterns()).addElement(pattern);
        FloorRegion region = (FloorRegion)floor().getFloorRegions().get(0);
        // Choice 0 is the pattern just added, the only one in the list.
        region.setMainPatternsChoice(0);
        region.doUpdateParquet();
        return region;
    }

    @Test
    void aRegionLaidInAPatternGivesItsAreaAndWaste() throws Exception {
        drawRoom(ROOM);
        FloorRegion region = layRegion();
        // the region less its borders of 1 cm
        assertEquals(3.98 * 2.98, region.getAreaOfParquet(), 1e-6);
        assertEquals(region.getAreaOfParquet(), region.getMainArea(), 1e-6);
        // the waste as the waste table figures it
        double installed = 0;
        for (Object stats : region.getInstalledItems()) {
            installed += ((InstallStats)stats).getTotalA() + ((InstallStats)stats).getTotalB();
        }
        // Waste is the laid plank area over the region's area, less one; 13 laid on 12 would give
        // about 0.083.
        double waste = installed / Math.abs(region.getArea()) - 1.0;
        assertTrue(waste > 0 && waste < 0.2, "waste " + waste);
    }

    /** The quote of the client's room: a section per floor region, its planks priced in whole packages (FloorTreeBuilder). */
    @Test
    void twoLaidRegionsMakeAQuoteOfTheirInstalledPlanks() throws Exception {
        drawRoom(ROOM);
        // A second room, 2 by 2, beside the first one, so the viewer holds two floors.
        drawRoom(new double[][] { { 6, 0 }, { 8, 0 }, { 8, 2 }, { 6, 2 } });
        // Lays only the region of the first floor, since floor() returns the first one.
        layRegion();
        ParkettstudioClient client = new ParkettstudioClient(new String[0]);
        client.eroomViewer = viewer;
        client.priceCatalog = FloorRegion.installationCatalog.catalogManager;
        List regions = client.getFloorRegions();
        assertEquals(2, regions.size());
        ((FloorRegion)regions.get(1)).setMainPatternsChoice(0);
        ((FloorRegion)regions.get(1)).doUpdateParquet();
        Quote quote = new Quote();
        new FloorTreeBuilder(client).populateTree(quote);
        // One quote section for each floor region, in the same order as the regions.
        assertEquals(2, quote.sections.size());
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < 2; i++) {
            FloorRegion region = (FloorRegion)regions.get(i);
            QuoteSection section = (QuoteSection)quote.sections.get(i);
            assertSame(region, section.userObject);
            InstallStats stats = (InstallStats)region.getInstalledItems().get(0);
            PriceTotal planks = (PriceTotal)section.items.get(0);
            assertEquals("LD-A", planks.description);
            // The subtotal is the laid area A rounded half up to two places.
            assertEquals(0, BigDecimal.valueOf(stats.getTotalA()).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(planks.subtotal));
            // whole packages of 2 qm at 40.00 the qm
            double packages = Math.ceil((planks.subtotal.doubleValue() + planks.tax.doubleValue()) / 2);
            assertEquals(packages * 2 * 40, planks.listPrice.doubleValue(), 1e-9);
            total = total.add(planks.listPrice);
        }
        // The sum of both list prices must equal the quote's total for type 1.
        assertEquals(0, total.compareTo(quote.totalByType(1)));
    }

    @Test
    void aLaidPlankIsSwappedForItsAlternativeAndPassesItOnByClicks() throws Exception {
        drawRoom(ROOM);
        FloorRegion region = layRegion();
        viewer.setSelectedObjects(region, true);
        // Selects the first bar of the region, whose textures come from its plank and that plank's
        // alternative.
        region.setSelectedBar(0);
        // Two choices: LD-A and its alternative LD-B.
        assertEquals(2, region.getBarTextures().size());
        // Choosing the second texture swaps the bar's plank for LD-B.
        region.setBarTexturesChoice(1);
        assertEquals("LD-B", region.getBar(0).getItemnumber());
        // "Exchange Elements": a click on another plank gives it the selected plank's element
        ExchangeElementsCmd cmd = new ExchangeElementsCmd();
        commands.addCommand(cmd);
        cmd.start();
        // The middle of vertices 0 and 2, opposite corners of the plank, lies inside plank 5, so
        // the click hits it.
        double[][] p = region.getBoden().getPatternRegion(5).polygon;
        click((p[0][0] + p[0][2]) / 2, (p[1][0] + p[1][2]) / 2, false);
        commands.removeAllCommands();
        // The clicked plank now carries the element of the selected one, LD-B.
        assertEquals("LD-B", region.getBoden().getPatternRegion(5).item.getKey());
    }

    @Test
    void aSkirtingBoardDroppedOnAnEdgeIsAssignedToIt() {
        drawRoom(ROOM);
        FloorRegion region = (FloorRegion)floor().getFloorRegions().get(0);
        AccessoryDialog dialog = new AccessoryDialog(new AssignAccessoryCmd(null), frame, null, region);
        // the first edge of the region's edge tree
        dialog.edgeTree.setSelectionRow(1);
        Product2[] dragged = { new CategoryEntry("SL-100") };
        // importData stands in for a drop of the dragged entry onto the selected edge and must
        // accept it.
        assertTrue(dialog.edgeTree.getTransferHandler().importData(dialog.edgeTree, new CatalogItemTransferable(dragged)));
        dialog.okButton.doClick();
        // OK assigns the dropped skirting board to edge 0 of the region.
        assertEquals(1, region.getAccessories(0).size());
        assertEquals("SL-100", ((Part)region.getAccessories(0).get(0)).getIdentifier());
    }

    @Test
    void addingWallsIsUndoneAndRedone() throws Exception {
        AddWallCmd cmd = new AddWallCmd();
        commands.addCommand(cmd);
        cmd.start();
        click(0, 0, false);
        click(3, 0, false);
        // Two clicks end the command, so the wall is added as one undoable step.
        assertNull(viewer.command);
        commands.removeAllCommands();
        assertEquals(1, objectsOf(Wall.class).size());
        // the client's undo and redo actions call these
        UndoManager.getInstance().undo();
        assertEquals(0, objectsOf(Wall.class).size());
        UndoManager.getInstance().redo();
        assertEquals(1, objectsOf(Wall.class).size());
    }

    @Test
    void aRoomSavedAndLoadedInTheXStreamFormatIsTheSame() {
        drawRoom(ROOM);
        XStream xstream = XMLUtilities.createXStream();
        new EroomViewerConverter(viewer).setupXStream(xstream);
        // Serialises the whole viewer with the converter set up for its objects.
        String xml = xstream.toXML(viewer);
        viewer.clear();
        assertEquals(0, objectsOf(Wall.class).size());
        // Reads back into the same, now empty, viewer and not into a new object.
        xstream.fromXML(xml, viewer);
        assertEquals(4, objectsOf(Wall.class).size());
        assertNotNull(floor());
        assertEquals(12.0, floorArea(), 1e-6);
        // Serialising again gives the same text, so nothing was lost or added in the round trip.
        assertEquals(xml, xstream.toXML(viewer));
    }

    @Test
    void aRoomInTheLegacyFormatIsTransformedAndLoaded() throws Exception {
        drawRoom(ROOM);
        ByteArrayOutputStream legacy = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(legacy, true, "UTF-8");
        // Writes the room in the old XML format with the viewer's own writer.
        viewer.writeXML(new XMLWriter(out));
        out.flush();
        viewer.clear();

        StringWriter xml = new StringWriter();
        EroomLegacyFormatTransformer transformer = new EroomLegacyFormatTransformer();
        // An empty map of pattern references is enough for a room that has no laid patterns.
        transformer.setPatternReferences(new HashMap());
        // The old document is parsed and rewritten into the XStream format that the viewer reads.
        transformer.transform(new Parser().parse(new ByteArrayInputStream(legacy.toByteArray())), XMLUtilities.createWriter(xml));
        XStream xstream = XMLUtilities.createXStream();
        new EroomViewerConverter(viewer).setupXStream(xstream);
        xstream.fromXML(xml.toString(), viewer);
        assertEquals(4, objectsOf(Wall.class).size());
        assertEquals(12.0, floorArea(), 1e-6);
        // The transformed room has the same walls, floor and region as the room drawn before.
        assertEquals(12.0, regionArea(), 1e-6);
    }
}
