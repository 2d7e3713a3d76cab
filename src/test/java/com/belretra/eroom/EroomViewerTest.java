package com.belretra.eroom;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.eroom.command.AddClosedWallGroupCmd;
import com.belretra.eroom.command.AddWallCmd;
import com.belretra.eroom.command.AddWallComponentCmd;
import com.belretra.eroom.xml.EroomLegacyFormatTransformer;
import com.belretra.eroom.xml.EroomViewerConverter;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.UndoManager;
import com.belretra.x3d.java3d.Java3DBrowser;
import com.belretra.xml.Parser;
import com.belretra.xml.XMLUtilities;
import com.belretra.xml.XMLWriter;
import com.thoughtworks.xstream.XStream;

import esign.DrawingPanel;
import esign.UndoHistory;

import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.lang.reflect.Method;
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
        assertTrue(ApplicationConfig.instance.load("config/ParkettstudioClient.xml"));
        ApplicationConfig.instance.initializeLocalisationM("config/ParkettstudioClient", Locale.ENGLISH);
        // the view list of the 3D help panel needs a loaded scene (X3DHelpPanel.refreshViewCombo)
        ApplicationConfig.instance.setPropertyM("X3DHelpPanel.viewsEnabled", "false");
        Java3DBrowser browser = new Java3DBrowser();
        panel = new DrawingPanel();
        frame = new JFrame();
        frame.getContentPane().setLayout(new GridLayout(1, 2));
        frame.getContentPane().add(panel);
        frame.getContentPane().add(browser.getPanel("x3d/Start.wrl"));
        frame.setSize(1000, 500);
        frame.setVisible(true);
        browser.load();
        viewer = new EroomViewer(panel, browser);
        viewer.setPropertiesPanel(new PropertiesPanel());
        viewer.setUndoManager(new UndoHistory());
        viewer.setPatterns(new DefaultListModel());
        commands = new CommandPanel();
        viewer.addCommandPanel(commands);
    }

    @AfterAll
    static void close() {
        frame.dispose();
    }

    @BeforeEach
    void empty() {
        viewer.clear();
        UndoManager.getInstance().clear();
    }

    /** A click on the 2D view at the world point; the right button ends a command. */
    static void click(double x, double y, boolean right) {
        double[][] p = { { x }, { y } };
        viewer.getWorldToPanelTransformation().transformPoints(p, 0, p, 0, 1);
        int mods = right ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
        int px = (int)Math.round(p[0][0]), py = (int)Math.round(p[1][0]);
        viewer.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, mods, px, py, 1, false, right ? 3 : 1));
        viewer.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, px, py, 1, false, right ? 3 : 1));
    }

    /** Draws a closed ring of walls through the points with the "Add Closed Wall Group" command. */
    static void drawRoom(double[][] points) {
        AddClosedWallGroupCmd cmd = new AddClosedWallGroupCmd();
        commands.addCommand(cmd);
        cmd.start();
        for (int i = 0; i < points.length; ++i) {
            click(points[i][0], points[i][1], i == points.length - 1);
        }
        commands.removeAllCommands();
    }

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
        return floors.isEmpty() ? null : (Floor)floors.get(0);
    }

    /** The area inside the walls: the outline of the floor made when the ring closed. */
    static double floorArea() {
        double[][] p = floor().getFloorPolygon();
        double area = 0;
        for (int i = 0, n = p[0].length; i < n; ++i) {
            area += p[0][i] * p[1][(i + 1) % n] - p[0][(i + 1) % n] * p[1][i];
        }
        return Math.abs(area / 2);
    }

    static double regionArea() {
        double area = 0;
        for (Object r : floor().getFloorRegions()) {
            area += Math.abs(((FloorRegion)r).getArea());
        }
        return area;
    }

    static final double[][] ROOM = { { 0, 0 }, { 4, 0 }, { 4, 3 }, { 0, 3 } };

    @Test
    void aClosedRingOfWallsMakesAFloorOfTheRightArea() {
        drawRoom(ROOM);
        assertEquals(4, objectsOf(Wall.class).size());
        assertNotNull(floor());
        // the walls stand outside the drawn outline: the floor is the room inside them
        assertEquals(12.0, floorArea(), 1e-6);
        // its default region covers all of it
        assertEquals(12.0, regionArea(), 1e-6);
        // and the 2D view paints it
        BufferedImage image = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
        panel.paintTo(image.getGraphics(), 500, 500, true, true);
    }

    @Test
    void aDoorIsPutIntoAWallAndNoDoorWiderThanItsWall() {
        drawRoom(ROOM);
        AddWallComponentCmd cmd = new AddWallComponentCmd("Add Door", Door.class, null);
        commands.addCommand(cmd);
        cmd.start();
        panel.paintTo(new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB).getGraphics(), 500, 500, true, true);
        click(2, -0.12, false);
        cmd.stop();
        List doors = objectsOf(Door.class);
        assertEquals(1, doors.size());
        assertNotNull(((Door)doors.get(0)).wall);

        Wall wall = ((Door)doors.get(0)).wall;
        Door wide = new Door(5.0, 2.0);
        assertFalse(wall.add(wide, 0.0));
    }

    @Test
    void aWallOfZeroLengthIsNotKept() {
        AddWallCmd cmd = new AddWallCmd();
        commands.addCommand(cmd);
        cmd.start();
        click(1, 1, false);
        click(1, 1, false);
        assertNull(viewer.command);
        commands.removeAllCommands();
        assertEquals(0, objectsOf(Wall.class).size());
    }

    @Test
    void addingWallsIsUndoneAndRedone() throws Exception {
        AddWallCmd cmd = new AddWallCmd();
        commands.addCommand(cmd);
        cmd.start();
        click(0, 0, false);
        click(3, 0, false);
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
        String xml = xstream.toXML(viewer);
        viewer.clear();
        assertEquals(0, objectsOf(Wall.class).size());
        xstream.fromXML(xml, viewer);
        assertEquals(4, objectsOf(Wall.class).size());
        assertNotNull(floor());
        assertEquals(12.0, floorArea(), 1e-6);
        assertEquals(xml, xstream.toXML(viewer));
    }

    @Test
    void aRoomInTheLegacyFormatIsTransformedAndLoaded() throws Exception {
        drawRoom(ROOM);
        ByteArrayOutputStream legacy = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(legacy, true, "UTF-8");
        viewer.writeXML(new XMLWriter(out));
        out.flush();
        viewer.clear();

        StringWriter xml = new StringWriter();
        EroomLegacyFormatTransformer transformer = new EroomLegacyFormatTransformer();
        transformer.setPatternReferences(new HashMap());
        transformer.transform(new Parser().parse(new ByteArrayInputStream(legacy.toByteArray())), XMLUtilities.createWriter(xml));
        XStream xstream = XMLUtilities.createXStream();
        new EroomViewerConverter(viewer).setupXStream(xstream);
        xstream.fromXML(xml.toString(), viewer);
        assertEquals(4, objectsOf(Wall.class).size());
        assertEquals(12.0, floorArea(), 1e-6);
        assertEquals(12.0, regionArea(), 1e-6);
    }
}
