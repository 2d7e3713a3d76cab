/*
 * Imports a measured floor plan from an XML file whose root element is flat into the client's room
 * viewer. Elements are dispatched by name, ignoring case. Each room builds walls from its points,
 * and the room's children then add doors, windows and niches to walls chosen by edge index, or
 * supply object outlines as holes cut out of the room's floor region. The fields walls,
 * floorRegion and holes hold the current room's state and are set by importRoomElement before its
 * children are read, so object, door, window and niche elements work only inside a room. All
 * changes are gathered in one undoable action group.
 */
package esign;

import com.belretra.eroom.Door;
import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.Niche;
import com.belretra.eroom.RepresentationFactory;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.Wall;
import com.belretra.eroom.Window;
import com.belretra.eroom.geom.Path;
import com.belretra.eroom.geom.PathUtilities;
import com.belretra.eroom.undoable.DeleteObjectAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.Log;
import com.belretra.util.UndoableActionGroup;
import com.belretra.xml.Attr;
import com.belretra.xml.Document;
import com.belretra.xml.Element;
import com.belretra.xml.Node;
import com.belretra.xml.Parser;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public final class OptiAufmassImporter {
    public ParkettstudioClient client;
    /**
     * Walls of the room being imported, indexed by edge number; cleared after each import.
     */
    public Wall walls[];
    public FloorRegion floorRegion;
    /**
     * Outlines from the current room's object elements, each an n×2 array of x,y points.
     */
    public Vector holes;

    public OptiAufmassImporter(ParkettstudioClient parkettstudioclient) {
        client = parkettstudioclient;
    }

    /**
     * Returns false and changes nothing when the file cannot be parsed or its root element is not
     * named flat. When flag is false, the viewer's deletable objects are deleted first; when it is
     * true, the import is added to the existing scene.
     */
    public final boolean importFile(File file, boolean flag) {
        Parser parser = new Parser();
        Document document;
        if ((document = parser.parse(file.getPath())) == null) {
            return false;
        }
        Element element;
        if (!(element = document.getDocumentElement()).getNodeName().equalsIgnoreCase("flat")) {
            return false;
        }
        // The group is begun before any deletion or import, so every change is recorded in it.
        UndoableActionGroup undo = new UndoableActionGroup(ParkettstudioClient.getString("ImportOptiAufmassAction.undo"));
        undo.begin();
        EroomViewer roomviewer = client.eroomViewer;
        if (!flag) {
            RoomObject aeroomobject[];
            DeleteObjectAction.deleteObjects(aeroomobject = roomviewer.getDeletableObjects(false));
        }
        importElement(element);
        // Cursor reset and view rescaling run after all elements are imported, still inside the
        // undo group.
        roomviewer.setDefaultCursorPosition();
        roomviewer.rescaleViews();
        undo.end();
        try {
            // A failure in execute is logged, and the method still returns true.
            undo.execute(true);
        } catch (Exception exception) {
            Log.d(exception);
        }
        // State is cleared so that a later import starts with no walls and no floor region.
        walls = null;
        floorRegion = null;
        return true;
    }

    /**
     * Element names other than the six handled here are ignored.
     */
    private void importElement(Element element) {
        String s;
        if ((s = element.getNodeName()).equalsIgnoreCase("flat")) {
            importFlatElement(element);
            return;
        }
        if (s.equalsIgnoreCase("room")) {
            importRoomElement(element);
            return;
        }
        if (s.equalsIgnoreCase("object")) {
            importObjectElement(element);
            return;
        }
        if (s.equalsIgnoreCase("door")) {
            importDoorElement(element);
            return;
        }
        if (s.equalsIgnoreCase("window")) {
            importWindowElement(element);
            return;
        }
        if (s.equalsIgnoreCase("niche")) {
            importNicheElement(element);
        }
    }

    private void importChildren(Element element) {
        for (int i = 0; i < element.getChildCount(); i++) {
            Node node;
            // Only children of node type 1 are dispatched; other child nodes are skipped.
            if ((node = element.getChild(i)).getNodeType() != 1) {
                continue;
            }
            importElement((Element)node);
        }
    }

    private void importFlatElement(Element element) {
        importChildren(element);
    }

    private void importRoomElement(Element element) {
        // A fresh FloorRegion is created for parsing attribute strings, and object elements in
        // this room reuse it to parse their points.
        floorRegion = new FloorRegion();
        Vector vector = null;
        double ad[] = null;
        double d = -1D;
        String s;
        if ((s = element.getAttribute("points")) != null && s.length() > 0) {
            vector = floorRegion.constructPointListV(s);
        }
        // A room without points is logged and skipped, and its children are not read.
        if (vector == null || vector.size() == 0) {
            Log.log("OptiAufmassImporter: <room> has no points");
            return;
        }
        if ((s = element.getAttribute("depth")) != null && s.length() > 0) {
            ad = floorRegion.constructList(s);
        }
        // When depths are given there must be one per point; a mismatch skips the room.
        if (ad != null && ad.length != vector.size()) {
            Log.log("OptiAufmassImporter: <room> specified different number of edges for points (" + vector.size() + ") and depths (" + ad.length + ")");
            return;
        }
        // Height stays -1 when it is missing or unparsable, and it is applied below only if
        // positive.
        if ((s = element.getAttribute("height")) != null && s.length() > 0) {
            try {
                d = Double.parseDouble(s);
            } catch (NumberFormatException numberformatexception) { }
        }
        // Points become a 2×n array, with x values in row 0 and y values in row 1.
        double ad1[][] = new double[2][vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            Vector2d vector2d = (Vector2d)vector.get(i);
            ad1[0][i] = vector2d.x;
            ad1[1][i] = vector2d.y;
        }

        // the builder hands over its walls when it stops
        final Wall awall[][] = new Wall[1][];
        // A one-element array lets the anonymous subclass pass the walls out, because a local
        // variable it captures must be final; walls are read from it after start() returns.
        WallBuilder j = new WallBuilder(client, ad1, false) {
            @Override
            public final void stop() {
                awall[0] = getWalls();
                coordinates = (double[][])null;
            }
        };
        j.start();
        walls = awall[0];
        for (int l = 0; l < walls.length; l++) {
            // A depth of -1 keeps the wall's default, so depths [-1, 20] set only wall 1 to 20.
            if (ad != null && ad[l] != -1D) {
                walls[l].setDepth(ad[l]);
            }
            if (d > 0.0D) {
                walls[l].setHeight(d);
            }
        }

        // Reset for each room before its children run, so only this room's objects become holes.
        holes = new Vector();
        importChildren(element);
        if (holes.size() > 0) {
            // Polygon 0 is the floor outline read back from the first wall's floor, and the holes
            // follow at index 1 onward.
            double ad2[][][] = new double[holes.size() + 1][][];
            Vector vector1 = walls[0].getFloor().getPoints();
            ad2[0] = new double[vector1.size()][2];
            for (int j1 = 0; j1 < vector1.size(); j1++) {
                Vector2d vector2d1 = (Vector2d)vector1.get(j1);
                ad2[0][j1][0] = vector2d1.x;
                ad2[0][j1][1] = vector2d1.y;
            }

            for (int k1 = 0; k1 < holes.size(); k1++) {
                ad2[k1 + 1] = (double[][])(double[][])holes.get(k1);
            }

            PolygonRegion polygonregion = PolygonRegion.fromPolygons(ad2);
            floorRegion = null;
            Floor floor;
            Vector vector2;
            // The floor's first region receives the cut-out shape; if the floor has none,
            // floorRegion stays null and the shape is not applied.
            if ((floor = walls[0].getFloor()) != null && (vector2 = floor.getFloorRegions()) != null && vector2.size() > 0) {
                floorRegion = (FloorRegion)vector2.get(0);
            }
            if (floorRegion != null && polygonregion != null) {
                // Only the first path produced from the area is used.
                Path path = PathUtilities.fromArea(polygonregion)[0];
                floorRegion.setPath(path);
                floorRegion.update();
            }
        }
    }

    /**
     * Adds the outline to holes, relying on floorRegion and holes having been set by the enclosing
     * room.
     */
    private void importObjectElement(Element element) {
        Vector vector = null;
        String s;
        if ((s = element.getAttribute("points")) != null && s.length() > 0) {
            vector = floorRegion.constructPointListV(s);
        }
        if (vector == null || vector.size() == 0) {
            Log.log("OptiAufmassImporter: <object> has no points");
            return;
        }
        double ad[][] = new double[vector.size()][2];
        for (int i = 0; i < vector.size(); i++) {
            Vector2d vector2d = (Vector2d)vector.get(i);
            ad[i][0] = vector2d.x;
            ad[i][1] = vector2d.y;
        }

        holes.add(ad);
    }

    private Wall findEdgeWall(Element element) {
        int i = -1;
        String s;
        if ((s = element.getAttribute("edge")) != null && s.length() > 0) {
            try {
                i = Integer.parseInt(s);
            } catch (NumberFormatException numberformatexception) { }
        }
        // edge is a zero-based wall index; a missing, non-numeric or out-of-range value is logged
        // and returns null, and the caller then skips the element.
        if (i < 0 || i >= walls.length) {
            Log.log("OptiAufmassImporter: \"edge\" attribute is missing or invalid");
            return null;
        } else {
            return walls[i];
        }
    }

    /**
     * Converts the element's attribute table into pairs of attribute name and string value, the
     * form that parseAttributes receives.
     */
    private static Hashtable getAttributes(Element element) {
        Hashtable hashtable = element.getAttributes();
        Hashtable hashtable1 = new Hashtable(hashtable.size());
        Map.Entry entry;
        // The put runs in the loop's update step, after next() has set entry.
        for (java.util.Iterator iterator = hashtable.entrySet().iterator(); iterator.hasNext(); hashtable1.put(entry.getKey(), ((Attr)entry.getValue()).getValue())) {
            entry = (Map.Entry)iterator.next();
        }

        return hashtable1;
    }

    private void importDoorElement(Element element) {
        Wall wall;
        if ((wall = findEdgeWall(element)) == null) {
            return;
        }
        Door door = new Door();
        // Representations are created before the attributes are parsed, and the door is placed on
        // the wall at the x of its front shape.
        RepresentationFactory.getInstance().createRepresentations(door);
        door.parseAttributes(getAttributes(element));
        wall.add(door, door.getFrontShape().x);
        String s;
        // The type attribute is applied only once the door is attached to a wall, and non-numeric
        // values are ignored.
        if ((s = element.getAttribute("type")) != null && s.length() > 0 && door.getWall() != null) {
            try {
                door.setDoorTypesChoice(Integer.parseInt(s));
            } catch (NumberFormatException numberformatexception) { }
        }
    }

    private void importWindowElement(Element element) {
        Wall wall;
        if ((wall = findEdgeWall(element)) == null) {
            return;
        }
        Window window = new Window();
        RepresentationFactory.getInstance().createRepresentations(window);
        window.parseAttributes(getAttributes(element));
        wall.add(window, window.getFrontShape().x);
    }

    private void importNicheElement(Element element) {
        Wall wall;
        if ((wall = findEdgeWall(element)) == null) {
            return;
        }
        Niche niche = new Niche();
        RepresentationFactory.getInstance().createRepresentations(niche);
        Hashtable hashtable = new Hashtable();
        // Niche depths and height default to "0", and element attributes override them. y is then
        // set to the nicheHeight value, replacing any y attribute: nicheHeight="80" gives y="80",
        // and without nicheHeight y is "0".
        hashtable.put("nicheDepthFront", "0");
        hashtable.put("nicheDepthBack", "0");
        hashtable.put("nicheHeight", "0");
        hashtable.putAll(getAttributes(element));
        hashtable.put("y", hashtable.get("nicheHeight"));
        niche.parseAttributes(hashtable);
        wall.add(niche, niche.getFrontShape().x);
    }
}
