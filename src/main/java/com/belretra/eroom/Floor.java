/*
 * Keeps a room's floor as an outline of points and a set of FloorRegion areas that cover it.
 * rebuildPoints walks the wall loop from the stored wall to collect outline points, adding four
 * points for each wall component whose niche counts toward the floor. It then copies each outline
 * point's coordinates into the region points glued to it. Three tables are shared by most methods:
 * points (the outline), pointRegions (region point to the regions using that same object) and
 * pointNeighbours (outline point to the region points glued to it). add, snapPoint and pointMoved
 * reshape regions, cut overlaps and glue corners through these tables. When loading,
 * parseAttributes and parseChildren only record the wall id and the regions, and resolveIDs must
 * run once all room objects exist to link them and register region points.
 */
package com.belretra.eroom;

import com.belretra.eroom.command.AddRegionCmd;
import com.belretra.eroom.geom.Path;
import com.belretra.eroom.geom.PathIterator;
import com.belretra.eroom.geom.PathUtilities;
import com.belretra.eroom.undoable.ChangeDimensioningLineSnappingAction;
import com.belretra.eroom.undoable.ChangeFloorDefaultRegionAction;
import com.belretra.eroom.undoable.ChangeParquetAction;
import com.belretra.util.Log;
import com.belretra.util.UndoManager;
import com.belretra.xml.XMLWriter;

import esign.Vector3f2;
import esign.Vector2d;
import esign.Polygon2;
import esign.OutlineBuilder;
import esign.Sketch;
import esign.PolygonRegion;
import esign.TypedNamed;
import esign.PointLightNode;
import esign.Bounds3D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Floor extends RoomObject implements Standalone {
    /**
     * FloorRegion list; setDefaultRegion reads element 0 as the region it just created, so its
     * order matters.
     */
    public Vector regions = new Vector();
    /**
     * Outline points in wall-loop order, rebuilt by rebuildPoints; entries may be
     * WallComponent.Vector2dNiche, four per included niche.
     */
    public Vector points = new Vector();

    public Wall wall;
    /**
     * -1 means no wall link is waiting; parseAttributes sets it and resolveIDs resets it after
     * linking.
     */
    public int pendingWallId = -1;
    /**
     * Regions read from XML that wait for resolveIDs; null before the first one is parsed and
     * after they are added.
     */
    public Vector pendingRegions;

    /**
     * Maps each region point to the Vector of regions that share that point object; regions that
     * share a corner hold the very same Vector2d.
     */
    public Hashtable pointRegions = new Hashtable();
    /**
     * Maps each outline point to the region points glued to it; rebuildPoints copies the outline
     * coordinates into those glued points.
     */
    public Hashtable pointNeighbours = new Hashtable();

    public AddRegionCmd addRegionCmd = new AddRegionCmd(this);

    /**
     * Buffer that rebuildPoints clears and refills with the regions whose glued points moved.
     */
    public Vector affectedRegions = new Vector();

    /**
     * Reused by getFloorPolygon, so every caller gets the same arrays, overwritten on the next
     * call.
     */
    private double[][] floorPolygonCache;
    public Sketch lightmap;

    public Floor(Wall wall) {
        this(wall, true);
    }

    public Floor(Wall wall, boolean addRegion) {
        this.wall = wall;
        // rebuildPoints walks from the wall, so it runs only when a wall is given; with no wall,
        // points stays empty and no default region is started.
        if (this.wall != null) {
            this.wall.setFloor(this);
            rebuildPoints();
        }
        // addRegionCmd.start creates the initial region, which needs the outline built just above.
        if (addRegion && points.size() != 0) {
            addRegionCmd.start();
        }

        ParameterGroup pg = new ParameterGroup("ParameterGroup");
        pg.setPrefix("Floor.param.");
        pg.setControllType(2);
        parameters.add(pg);
        pg.add(new Parameter("Regions", ChangeParquetAction.class));
        pg.add(new Parameter("DefaultRegion", ChangeFloorDefaultRegionAction.class));
    }

    public String getXMLTagName() { return "Floor"; }

    /**
     * The polygon bounds lie in plan x/y; they are moved to x/z at height 0, e.g. plan y 2 with
     * extent 3 becomes z 2 and depth 3, with y and height 0.
     */
    public Bounds3D getBounds() {
        Bounds3D bounds = toBounds(getFloorPolygon());
        bounds.z = bounds.y;
        bounds.y = 0.;
        bounds.depth = bounds.height;
        bounds.height = 0.;
        return bounds;
    }

    public void update() {
        // Points are rebuilt first, because the representations and dimensioning lines updated
        // next read them.
        rebuildPoints();
        updateRepresentations();
        updateDimensioningLines();
    }

    /**
     * Passing null applies the change to every region; recreate true calls setParquet on each,
     * false calls clearParquet.
     */
    public void updateRegions(Vector regions, boolean recreate) {
        if (regions == null) {
            regions = this.regions;
        }
        Enumeration e = regions.elements();
        while (e.hasMoreElements()) {
            FloorRegion fr = (FloorRegion)e.nextElement();
            if (recreate) {
                fr.setParquet();
            } else {
                fr.clearParquet();
            }
        }
    }

    public final void rebuildPoints() {
        Wall w = wall;
        int oldCount = points.size();
        points.removeAllElements();

        // The walk starts at neighbour 1 of the stored wall and stops after it returns to that
        // wall, so the stored wall's own point is added last.
        do {
            w = w.getNeighbour(1);
            points.addElement(w.getPoint(0));
            double[] coords = w.getDepthCoords();
            // Index 0 is used when the second depth coordinate is exactly 0, otherwise 1; the same
            // index picks both the niche test and the niche points.
            int componentHeightIdx = coords[1] == 0. ? 0 : 1;
            Enumeration e = w.getWallComponents().elements();

            while (e.hasMoreElements()) {
                WallComponent wc = (WallComponent)e.nextElement();
                if (!wc.includeNicheInFloor(componentHeightIdx)) {
                    continue;
                }

                // Only the first four entries of the niche vector are taken, in their given order.
                Vector niche = wc.getNichePoints(componentHeightIdx, coords);
                points.addElement(niche.elementAt(0));
                points.addElement(niche.elementAt(1));
                points.addElement(niche.elementAt(2));
                points.addElement(niche.elementAt(3));
            }
        } while (w != null && w != wall);

        int count = points.size();

        // remove vanished points from all regions
        if (oldCount > count) {
            // Neighbour lists of vanished outline points are dropped; only those of vanished niche
            // points are collected, and their glued region points are cut out of the region paths
            // below.
            Vector removedPoints = new Vector();
            Enumeration e = pointNeighbours.keys();
            while (e.hasMoreElements()) {
                Object p = e.nextElement();
                if (!points.contains(p)) {
                    Vector neighbours = (Vector)pointNeighbours.remove(p);

                    if (p instanceof WallComponent.Vector2dNiche) {
                        mergeVectors(neighbours, removedPoints);
                    }
                }
            }

            e = regions.elements();
            while (e.hasMoreElements()) {
                FloorRegion fr = (FloorRegion)e.nextElement();
                // The path is edited on a clone and given back through fr.set only when a segment
                // was actually removed.
                Path path = (Path)fr.getPath().clone();

                PathIterator pi = path.getPathIterator();
                boolean toSet = false;
                while (!pi.isDone()) {
                    Vector2d p = pi.currentSegmentTo();
                    if (p != null) {
                        if (removedPoints.contains(p)) {
                            pi.removeSegment();
                            toSet = true;
                        }
                    }
                    pi.next();
                }

                if (toSet) {
                    fr.set(path);
                }
            }
        }

        // The local name shadows the field but refers to the same Vector, so callers can read the
        // result after this method returns.
        Vector affectedRegions = this.affectedRegions;
        affectedRegions.removeAllElements();
        for (int i = 0; i < count; i++) {
            Vector2d point = (Vector2d)points.elementAt(i);

            Vector neighbours = (Vector)pointNeighbours.get(point);
            // A new outline point gets an empty neighbour list, so later lookups in
            // pointNeighbours always find a list for every entry of points.
            if (neighbours == null) {
                neighbours = new Vector();
                pointNeighbours.put(point, neighbours);
            }

            Enumeration e = neighbours.elements();
            while (e.hasMoreElements()) {
                Vector2d connectedPoint = (Vector2d)e.nextElement();
                // Glued region points follow the outline by taking its coordinates, and every
                // region sharing such a point is collected for a parquet reset.
                connectedPoint.set(point);

                mergeVectors((Vector)pointRegions.get(connectedPoint),
                             affectedRegions);
            }
        }

        // The check passes only if each old region point is glued to some outline point, so the
        // single region still covers the whole floor; e.g. 4 snapped corners plus one new niche
        // give 8 points, and the region takes the 8-point outline.
        if (count > oldCount && regions.size() == 1) {
            // Points added and region area not modified.
            FloorRegion fr = (FloorRegion)regions.elementAt(0);
            Vector oldPoints = fr.getPoints();
            boolean emptyRegion = oldPoints.size() == oldCount;

            Enumeration e = oldPoints.elements();
            while (e.hasMoreElements() && emptyRegion) {
                Object op = e.nextElement();
                emptyRegion = false;

                Enumeration e2 = pointNeighbours.keys();
                while (e2.hasMoreElements() && !emptyRegion) {
                    Vector neighbours = (Vector)pointNeighbours.get(e2.nextElement());
                    if (neighbours.contains(op)) {
                        emptyRegion = true;
                    }
                }
            }

            if (emptyRegion) {
                fr.setArea(toArea(points));
            }
        }

        // Regions whose points moved have their parquet cleared rather than rebuilt.
        updateRegions(affectedRegions, false);
    }

    /**
     * Appends each element of smaller that bigger lacks, keeping bigger's order; equality follows
     * Vector.contains, so equals is used.
     */
    public void mergeVectors(Vector smaller, Vector bigger) {
        Enumeration e = smaller.elements();
        while (e.hasMoreElements()) {
            Object op = e.nextElement();
            if (!bigger.contains(op)) {
                bigger.addElement(op);
            }
        }
    }

    public Wall getWall() { return wall; }

    /**
     * Returns one flag per region point, in the region's point order, set when the point is glued
     * to a niche outline point.
     */
    public boolean[] getNichePoints(FloorRegion region) {
        // Find out which points of the region lie within a niche.
        Vector regionPoints = region.getPoints();
        int pointCount = regionPoints.size();
        boolean[] niche = new boolean[pointCount];
        for (int i = 0; i < niche.length; i++) {
            niche[i] = false;
        }

        Enumeration e = points.elements();
        while (e.hasMoreElements()) {
            Object op = e.nextElement();
            if (!(op instanceof WallComponent.Vector2dNiche)) {
                continue;
            }

            // rebuildPoints gives every outline point a list, so the lookup finds one for each
            // niche point in points.
            Vector connectedPoints = (Vector)pointNeighbours.get(op);
            for (int i = 0; i < pointCount; i++) {
                if (connectedPoints.contains(regionPoints.elementAt(i))) {
                    niche[i] = true;
                }
            }
        }
        return niche;
    }

    public void processAdd() {
        Enumeration e = regions.elements();
        while (e.hasMoreElements()) {
            FloorRegion fr = (FloorRegion)e.nextElement();
            // Regions created while the floor had no room reach the room here.
            room.addObject(fr);
        }
    }

    public void processRemoval() {
        // Regions go before the wall link is cleared.
        removeAll();
        if (wall != null) {
            wall.setFloor(null);
        }
    }

    public void add(FloorRegion fr) {
        // Existing regions are cut around the new one before it is appended.
        handleOverlapps(fr);
        addWithoutCheck(fr);
    }

    public void addWithoutCheck(FloorRegion fr) {
        regions.addElement(fr);
        // room is null while a floor is being loaded; processAdd adds the regions to the room
        // later.
        if (room != null) {
            room.addObject(fr);
        }
    }

    public void remove(FloorRegion fr) {
        // Points are unregistered while the region is still listed.
        unregisterPoints(fr);
        regions.removeElement(fr);
    }

    public void removeAll() {
        // Takes element 0 each time, so the loop ends only once room.removeObject has taken that
        // region out of regions.
        while (regions.size() != 0) {
            FloorRegion fr = (FloorRegion)regions.elementAt(0);
            room.removeObject(fr);
        }
    }

    public Vector getFloorRegions() { return regions; }

    public void registerPoints(FloorRegion region) {
        Vector points = region.getPoints();
        // A one-element list so findPoint skips this region's own points.
        Vector region2 = new Vector();
        region2.addElement(region);
        for (int i = 0; i < points.size(); i++) {
            Vector2d p = (Vector2d)points.elementAt(i);

            // A point of another region within 0.0001 is adopted, so both regions share one object
            // and move together; that point must already be in pointRegions.
            Vector2d existingPoint = findPoint(region2, p.x, p.y, 0.0001);
            if (existingPoint != null) {
                Vector connectedRegions = (Vector)pointRegions.get(existingPoint);
                connectedRegions.addElement(region);

                region.replacePoint(p, existingPoint);
            } else {
                Vector connectedRegions = new Vector();
                connectedRegions.addElement(region);
                pointRegions.put(p, connectedRegions);

                // A point with no match starts its own entry and may glue to the floor outline
                // within 0.001.
                snapFloorPoint(p.x, p.y, p, 0.001);
            }
        }
    }

    public void unregisterPoints(FloorRegion fr) {
        Enumeration e = pointRegions.keys();
        while (e.hasMoreElements()) {
            Vector2d point = (Vector2d)e.nextElement();
            Vector connectedRegions = (Vector)pointRegions.get(point);
            // The region is removed from each point's list, and a point that no region uses any
            // more is dropped from the table.
            if (connectedRegions.contains(fr)) {
                connectedRegions.removeElement(fr);
                if (connectedRegions.size() == 0) {
                    pointRegions.remove(point);
                }
            }
        }

        // Drop neighbouring points that no longer belong to any region.
        e = points.elements();
        while (e.hasMoreElements()) {
            Vector2d point = (Vector2d)e.nextElement();
            Vector neighbouringPoints = (Vector)pointNeighbours.get(point);

            Enumeration e2 = fr.getPoints().elements();
            while (e2.hasMoreElements()) {
                Vector2d point2 = (Vector2d)e2.nextElement();
                // Glued points are removed only once no region uses them; points still shared with
                // another region stay glued.
                if (neighbouringPoints.contains(point2)) {
                    if (!pointRegions.containsKey(point2)) {
                        neighbouringPoints.removeElement(point2);
                    }
                }
            }
        }
    }

    public Hashtable getLinkedRegions() { return pointRegions; }

    public void handleOverlapps(FloorRegion newRegion) {
        PolygonRegion newArea = PathUtilities.toArea(newRegion.getPath());
        for (int i = 0; i < regions.size(); i++) {
            FloorRegion existingRegion = (FloorRegion)regions.elementAt(i);
            if (existingRegion == newRegion) {
                continue;
            }

            PolygonRegion existingArea = PathUtilities.toArea(existingRegion.getPath());
            // Mode 1 serves as the overlap test and mode 2 as what remains of the existing area
            // once the new one is taken away, as the comments below show.
            PolygonRegion intersection = PolygonRegion.combine(existingArea, newArea, 1);
            if (intersection == null) {
                continue;
            }

            PolygonRegion difference = PolygonRegion.combine(existingArea, newArea, 2);
            if (difference == null) {
                // The existing region is completely covered by the new one.
                // Remove it.
                room.removeObject(existingRegion);
                // Steps back so the region that moved into this slot is not skipped once the
                // covered one is gone from regions.
                i--;
                continue;
            }

            // Detach dimensioning lines which linked to the old outline.
            if (!UndoManager.getInstance().isInProgress()) {
                detachDimensioningLines(existingRegion);
            }

            // Remove old points and replace by new ones.
            existingRegion.setArea(difference);
            existingRegion.update();

            // Create new regions from the additional areas.
            PolygonRegion newRegionPolygon = difference;
            // The pieces form a ring linked by next; walking until it returns to difference visits
            // each extra piece once, and a one-piece result adds nothing.
            while ((newRegionPolygon = newRegionPolygon.next) != difference) {
                FloorRegion newFloorRegion = new FloorRegion(this, newRegionPolygon);
                newFloorRegion.copyRepresentations(existingRegion);
                newFloorRegion.copyParameters(existingRegion);
                // addWithoutCheck skips overlap handling, so the pieces are not cut again.
                addWithoutCheck(newFloorRegion);
            }
        }
    }

    public static void detachDimensioningLines(FloorRegion existingRegion) {
        // Iterates a copy, so disconnecting lines cannot disturb the loop over the region's list.
        Vector connectedLines = new Vector(existingRegion.getDimensioningLines());
        for (int i = 0; i < connectedLines.size(); i++) {
            DimensioningLine line = (DimensioningLine)connectedLines.elementAt(i);
            RoomObject target1 = line.getTarget(0);
            RoomObject target2 = line.getTarget(1);

            // Each end of a line that points at this region first records its snapping through the
            // action, with failures only logged, then is disconnected.
            if (target1 == existingRegion) {
                int targetPointsIndex = line.getTargetPointsIndex(0);
                ChangeDimensioningLineSnappingAction c = new ChangeDimensioningLineSnappingAction(line, existingRegion, targetPointsIndex, 0, true);
                try {
                    c.execute(true);
                } catch (Exception e) {
                    Log.d(e);
                }
                line.disconnect(0);
            }
            if (target2 == existingRegion) {
                int targetPointsIndex = line.getTargetPointsIndex(1);
                ChangeDimensioningLineSnappingAction c = new ChangeDimensioningLineSnappingAction(line, existingRegion, targetPointsIndex, 1, true);
                try {
                    c.execute(true);
                } catch (Exception e) {
                    Log.d(e);
                }
                line.disconnect(1);
            }
        }
    }

    public void handleOverlappingWalls(FloorRegion newRegion) {
        PolygonRegion newArea = PathUtilities.toArea(newRegion.getPath());
        for (int i = 0; i < room.objects.size(); i++) {
            Object object = room.objects.get(i);
            if (!(object instanceof Wall)) {
                continue;
            }

            Wall wall = (Wall)object;
            // Only walls that belong to another floor cut the new region.
            if (wall.floor != this) {
                Vector wallPolygon = wall.getWallBottomPolygon();
                PolygonRegion wallArea = toArea(wallPolygon);
                PolygonRegion intersection = PolygonRegion.combine(newArea, wallArea, 1);
                if (intersection == null) {
                    continue;
                }
                PolygonRegion newPolygon = PolygonRegion.combine(newArea, wallArea, 2);
                if (newPolygon == null) {
                    // The new region is completely covered by the wall.
                    // Remove it.
                    room.removeObject(newRegion);
                    return;
                }

                // Later walls are cut against the reduced area rather than the original one.
                newArea = newPolygon;
                newRegion.setArea(newPolygon);
                newRegion.update();

                // Create new regions from the additional areas.
                PolygonRegion newRegionPolygon = newPolygon;
                while ((newRegionPolygon = newRegionPolygon.next) != newPolygon) {
                    FloorRegion newFloorRegion = new FloorRegion(this, newRegionPolygon);
                    // Pieces copy representations from the cut region, but unlike handleOverlapps
                    // not its parameters.
                    newFloorRegion.copyRepresentations(newRegion);
                    addWithoutCheck(newFloorRegion);
                }
            }
        }
    }

    /**
     * Both points must already be in pointRegions; every region of oldPoint switches to newPoint
     * and joins its list.
     */
    public void replacePoint(Vector2d oldPoint, Vector2d newPoint) {
        Vector oldRegions = (Vector)pointRegions.get(oldPoint);
        Vector newRegions = (Vector)pointRegions.get(newPoint);

        Enumeration e = oldRegions.elements();
        while (e.hasMoreElements()) {
            FloorRegion fr = (FloorRegion)e.nextElement();
            fr.replacePoint(oldPoint, newPoint);
            newRegions.addElement(fr);
        }

        pointRegions.remove(oldPoint);
        // The old list is emptied after its entry is dropped, so anything still holding it sees no
        // regions.
        oldRegions.removeAllElements();
    }

    /**
     * Row 0 holds x and row 1 holds y, in outline order; e.g. 6 points give a 2 by 6 array.
     */
    public double[][] getFloorPolygon() {
        if (floorPolygonCache == null || floorPolygonCache[0].length != points.size()) {
            floorPolygonCache = new double[2][points.size()];
        }
        for (int i = 0; i < floorPolygonCache[0].length; i++) {
            Vector2d point = (Vector2d)points.elementAt(i);
            floorPolygonCache[0][i] = point.x;
            floorPolygonCache[1][i] = point.y;
        }
        return floorPolygonCache;
    }

    public Vector getPoints() { return points; }

    public Vector2d findPoint(Vector excludeRegions, double x, double y, double maxDistance) {
        Vector2d bestPoint = null;
        // Compares squared distances; each hit shrinks the limit to its own distance, so the
        // nearest point wins, and of equal ones the last seen; e.g. radius 0.1 gives limit 0.01,
        // and a point 0.05 away sets it to 0.0025.
        maxDistance = maxDistance * maxDistance;

        Enumeration e = regions.elements();
        while (e.hasMoreElements()) {
            FloorRegion fr = (FloorRegion)e.nextElement();
            // excludeRegions must not be null.
            if (excludeRegions.contains(fr)) {
                continue;
            }

            Vector points = fr.getPoints();
            Enumeration e2 = points.elements();
            while (e2.hasMoreElements()) {
                Vector2d p = (Vector2d)e2.nextElement();
                double dx = p.x - x;
                double dy = p.y - y;
                double distance = dx * dx + dy * dy;

                if (distance <= maxDistance) {
                    maxDistance = distance;
                    bestPoint = p;
                }
            }
        }
        return bestPoint;
    }

    /**
     * Tries, in order: merging with another region's point within 0.1, gluing to a floor outline
     * point, the nearest point on the floor outline or another region's outline, and lastly the
     * room grid.
     */
    public void snapPoint(FloorRegion excludeRegion, double x, double y, Vector2d point) {
        double pickingRadius = 0.1;
        Vector excludeOutlines = new Vector();
        excludeOutlines.addElement(getFloorPolygon());

        // The regions already using this point are skipped in the search, so a point never snaps
        // to itself or its shared corners; the point must be registered.
        Vector ignoredRegions = (Vector)pointRegions.get(point);
        Vector2d existingPoint = findPoint(ignoredRegions, x, y, pickingRadius);

        // A found point that excludeRegion already uses is not merged, because the region would
        // then hold it twice.
        if (existingPoint == null || excludeRegion.getPoints().contains(existingPoint)) {
            if (!snapFloorPoint(x, y, point, pickingRadius)) {
                for (Enumeration e = regions.elements(); e.hasMoreElements(); ) {
                    FloorRegion fr = (FloorRegion)e.nextElement();
                    if (!ignoredRegions.contains(fr)) {
                        excludeOutlines.addElement(fr.getFloorRegionPolygon());
                    }
                }

                double[] nearest = OutlineBuilder.findNearestPoint(excludeOutlines, x, y, pickingRadius);
                if (nearest != null) {
                    point.set(nearest[0], nearest[1]);
                } else {
                    room.snapToGrid(point, x, y, 0.1);
                }
            }
        } else {
            if (excludeRegion.getFloorRegionListener() != null) {
                excludeRegion.getFloorRegionListener().floorSnappingChanging(point, existingPoint);
            }

            // The moving point is merged into the existing one across all its regions, and the
            // local variable follows it so the right regions are reset below.
            replacePoint(point, existingPoint);
            point = existingPoint;
        }
        updateRegions((Vector)pointRegions.get(point), false);
    }

    /**
     * First unglues point from every outline point, then glues it to the nearest one within the
     * radius and copies its coordinates; returns whether it was glued.
     */
    public boolean snapFloorPoint(double x, double y, Vector2d point, double pickingRadius) {
        Vector2d nearestPoint = null;
        // Squared, as in findPoint: a radius of 0.001 becomes 0.000001.
        pickingRadius = pickingRadius * pickingRadius;

        Enumeration e = points.elements();
        while (e.hasMoreElements()) {
            Vector2d p = (Vector2d)e.nextElement();
            Vector neighbouringPoints = (Vector)pointNeighbours.get(p);
            if (neighbouringPoints.contains(point)) {
                neighbouringPoints.removeElement(point);
            }

            double dx = p.x - x;
            double dy = p.y - y;
            double distance = dx * dx + dy * dy;

            if (distance <= pickingRadius) {
                pickingRadius = distance;
                nearestPoint = p;
            }
        }

        if (nearestPoint != null) {
            Vector neighbouringPoints = (Vector)pointNeighbours.get(nearestPoint);
            neighbouringPoints.addElement(point);

            point.set(nearestPoint);
        }

        return nearestPoint != null;
    }

    public void pointMoved(Vector2d point) {
        // A radius of 0 keeps the glue only when the point sits exactly on an outline point;
        // otherwise the moved point is now free.
        snapFloorPoint(point.x, point.y, point, 0.);
        updateRegions((Vector)pointRegions.get(point), false);
    }

    /**
     * Builds an area from the given outlines; each outline is closed by
     * repeating its start point.
     */
    public static PolygonRegion toArea(Vector points) {
        // One-element arrays let Polygon2.addPoint and PolygonRegion.includeLoop hand back their
        // new objects.
        PolygonRegion[] polygonRegion = new PolygonRegion[1];
        Polygon2[] area = new Polygon2[1];

        boolean invertMainPolygon = false;
        int pointsCount = points.size();
        int pointIdx = 0;
        while (pointIdx < pointsCount) {
            area[0] = null;

            // An outline ends when its start point object reappears (checked by identity) or the
            // list ends; e.g. A,B,C,D,A,E,F,G,E gives outlines ABCD and EFG, while the open list
            // built by rebuildPoints gives one outline.
            Vector2d startPoint = (Vector2d)points.elementAt(pointIdx++);
            Polygon2.addPoint(area, PolygonRegion.toFixed(startPoint.x),
                               PolygonRegion.toFixed(startPoint.y));

            while (pointIdx < pointsCount) {
                Vector2d p = (Vector2d)points.elementAt(pointIdx);
                if (p == startPoint) {
                    pointIdx++;
                    break;
                }

                Polygon2.addPoint(area, PolygonRegion.toFixed(p.x),
                                   PolygonRegion.toFixed(p.y));
                pointIdx++;
            }
            // normalize reports whether a loop was kept; loops that were not kept are skipped and
            // do not count as the first outline.
            boolean wasLoopAdded = area[0].normalize();
            if (wasLoopAdded) {
                // The first loop kept is set to the inverted orientation and every later loop to
                // the non-inverted one before being included.
                if (invertMainPolygon) {
                    if (area[0].isInverted()) {
                        area[0].invert();
                    }
                } else {
                    if (!area[0].isInverted()) {
                        area[0].invert();
                    }
                    invertMainPolygon = true;
                }
                PolygonRegion.includeLoop(polygonRegion, area[0]);
            }
        }
        return polygonRegion[0];
    }

    public Sketch getLightmap() {
        return lightmap;
    }

    public void setLightmap(Sketch lightmap) {
        this.lightmap = lightmap;
    }

    /**
     * Enabling keeps an existing lightmap; disabling drops it.
     */
    public void setEnableLightmap(boolean enable) {
        if (enable) {
            if (lightmap == null) {
                lightmap = createLightmap();
            }
        } else {
            lightmap = null;
        }
    }

    private Sketch createLightmap() {
        Sketch lightmap;
        TypedNamed scene;

        // The sketch draws the scene root node, lit by overlays sized from the sketch's own
        // bounds, at 256 by 256.
        scene = room.browser.findNode("X3DRoot");
        lightmap = new Sketch();
        lightmap.root = scene;
        lightmap.setOverlays(createLights(lightmap.getBounds()));
        lightmap.setSize(256, 256);

        lightmap.imageView = room.browser.createImageTexture();

        return lightmap;
    }

    /**
     * Returns one point light centred over the bounds, or an empty list for null bounds.
     */
    public final ArrayList createLights(Bounds3D bounds) {
        ArrayList list = new ArrayList();
        float x, y;
        float radius;
        double space = Math.sqrt(3.0);
        float maxShine = 0.4f;

        if (bounds != null) {
            // e.g. bounds 4 wide, 2.5 high and 3 deep at y 0 give radius 9.5, a light radius of
            // 47.5, a light height of 3 and a quadratic drop-off of 1/9.
            radius = (float)(bounds.width + bounds.height + bounds.depth);
        } else {
            return list;
        }

        x = radius * 5;
        y = (float)(bounds.y + 1.2f * bounds.height);

        // Attenuation falls with the square of the light's height, set as the third drop-off
        // component.
        float attenuation = 1 / (y * y);
        Vector3f2 position = new Vector3f2((float)(bounds.x + bounds.width / 2),
                                           y,
                                           (float)(bounds.z + bounds.depth / 2));
        Vector3f2 dropOff = new Vector3f2(0, 0, attenuation);

        addLight(position, x, dropOff, 1f, maxShine, list);

        return list;
    }

    public final void addLight(Vector3f2 position, float radius, Vector3f2 dropOff, float intensity,
                          float maxShine, ArrayList list) {
        PointLightNode p = room.browser.createPointLight();
        p.setLocation(position);
        p.setRadius(radius);
        p.setAttenuation(dropOff);
        p.setIntensity(intensity);
        p.setSoftness(maxShine);
        list.add(p);
    }

    public void updateLightmap() {
        // Does nothing while the lightmap is disabled; the grid is rebuilt from the current
        // outline before rendering.
        if (lightmap != null) {
            lightmap.buildGrid(getFloorPolygon(), 0, null);
            lightmap.render();
        }
    }

    public void writeChildren(XMLWriter writer) throws IOException {
        Enumeration e = regions.elements();
        while (e.hasMoreElements()) {
            FloorRegion fr = (FloorRegion)e.nextElement();
            fr.writeXML(writer);
        }
    }

    public void writeAttributes(XMLWriter writer) throws IOException {
        super.writeAttributes(writer);
        // wall must be set; its id is what parseAttributes reads back into pendingWallId.
        writer.writeAttribute("wall", Integer.toString(wall.getID()));
    }

    public boolean parseChildren(Object child, String name) {
        if (child instanceof FloorRegion) {
            // Regions are only collected here; they are registered and added in resolveIDs once
            // the wall is linked.
            if (pendingRegions == null) {
                pendingRegions = new Vector();
            }
            pendingRegions.addElement(child);
        }
        return super.parseChildren(child, name);
    }

    public boolean parseAttributes(Hashtable parameters) {
        String id;
        id = (String)parameters.get("wall");
        if (id != null) {
            // Integer.valueOf throws NumberFormatException for a value that is not an integer.
            pendingWallId = Integer.valueOf(id).intValue();
        }
        return super.parseAttributes(parameters);
    }

    /**
     * Links the wall, refreshes its geometry and rebuilds the outline before the regions, so
     * registering can glue region points to the outline; resetting pendingWallId makes a second
     * call do nothing.
     */
    public void resolveIDs() {
        if (pendingWallId != -1) {
            wall = (Wall)room.getObjectByID(pendingWallId);
            wall.setFloor(this);
            wall.updateGeometry(false, false, null);
            rebuildPoints();
            pendingWallId = -1;

            if (pendingRegions != null) {
                Enumeration e = pendingRegions.elements();
                while (e.hasMoreElements()) {
                    FloorRegion fr = (FloorRegion)e.nextElement();
                    fr.floor = this;
                    // Points are registered before add, so its overlap cutting works with the
                    // shared points.
                    registerPoints(fr);

                    add(fr);
                }
            }
            pendingRegions = null;
        }
    }

    public void getRegions() {}

    public void setRegions() {
        // Rebuilds the parquet of every region.
        updateRegions(regions, true);
    }

    public void getDefaultRegion() {}

    public void setDefaultRegion() {
        // Remove parquet + add 1 default region.
        removeAll();

        // The region created here is then read as element 0, so the command must add exactly the
        // region to select.
        addRegionCmd.start();

        // Select the default region.
        FloorRegion fr = (FloorRegion)regions.elementAt(0);
        room.setSelectedObjects(fr, true);
    }
}
