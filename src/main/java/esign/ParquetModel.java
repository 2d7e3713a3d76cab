package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.x3d.X3DBrowser;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The parquet of one floor region ("Boden"): takes the region, its borders, reference edge, start point and
 * installation (main pattern and frieze), lays frieze and field and keeps the laid pieces, areas and 3D model.
 */
public class ParquetModel {
    private static Logger log = Logger.getLogger("com.belretra.parquet.Boden");
    /** Picks the 3D appearance of a bar out of the appearance set of its type. */
    public static final BarLayout.Fill appearanceFactory = BarLayout.fillFactory;
    /** Texture images already loaded, shared by all models. */
    public static final Map imageCache = new HashMap();
    /**
     * Shared by all models; when false, layout rounds the frieze width to whole item widths.
     */
    private static boolean friezeWidthStrict;

    // input
    public PolygonRegion area;
    public double[] borders;
    public boolean[] nichePoints;
    public boolean automaticAlignment;
    public Vector2d startPoint;
    public double cutWidth;
    public ItemGroup itemGroup;
    public X3DBrowser browser;
    public Sketch sketch;
    public ProgressMonitor progressMonitor;
    public File sourceFile;
    public Color primaryColor = new Color(0xC8A064);
    public Color secondaryColor = new Color(0x8C6432);
    /**
     * -1 means no reference edge chosen; layout then runs the frieze along edge 0.
     */
    private int referenceSegment = -1;
    private double friezeWidth;

    // frieze parameters (FriesGenerator)
    public ArrayList<Settings> settingsList = new ArrayList<Settings>();
    /** Corner joint: 0 mitred outline, 1 braided, 2 blunt. */
    public int mode;
    public int layoutMode;
    public int bondMode;
    public int brickHeight;
    public int tileSpacing;
    public boolean alternating;
    public double brickWidth;
    public double barWidth;
    public double gapWidth;
    public double angle;
    public int boundKind;
    public double boundWidth;
    public boolean hasCap;
    public double minRemainder = 0.006;
    public boolean nudgeEnabled;
    public float nudge = 0.00025f;
    /**
     * Replaced by layout with the reference edge vector (x, 0, y), which is not normalized.
     */
    public Vector3f2 up = new Vector3f2(1, 0, 0);
    public Vector3f2 referencePoint = new Vector3f2();
    public Vector placements = new Vector();

    // output
    public boolean running;
    public int errorCode;
    public int installStatus;
    /** Laid pieces: one Vector of PatternRegion per course of the frieze and per field. */
    public Vector patternRegions;
    public Vector drawnItems;
    public Vector itemLists;
    public LayingSummary layingSummary;
    public GroupNode2 outputNode;
    public double parquetArea;
    private double mainArea;

    /**
     * Returns false and changes nothing when the group has no first primary item or that item has
     * no pattern; otherwise the group's secondary items become the frieze settings.
     */
    public boolean accepts(ItemGroup group) {
        if (group.getPrimaryCount() == 0 || group.getPrimaryItem(0).primary == null
                || group.getPrimaryItem(0).primary.pattern == null)
            return false;
        itemGroup = group;
        settingsList = new ArrayList<Settings>(group.secondaryItems);
        return true;
    }

    /**
     * With patternRegions null, the next getInstallError lays again.
     */
    public void invalidate() {
        patternRegions = null;
        outputNode = null;
        parquetArea = mainArea = 0.0;
    }

    public void setReferenceSegment(int segment) {
        referenceSegment = segment;
    }

    public int getReferenceSegment() {
        return referenceSegment;
    }

    public void setFriezeWidth(double width) {
        friezeWidth = width;
    }

    public static void setFriezeWidthStrict(boolean strict) {
        friezeWidthStrict = strict;
    }

    /**
     * relative: the point is measured from the lower-left corner of the area's bounding box, e.g.
     * (0.5, 0.2) with corner (2, 3) gives (2.5, 3.2). Without an area the point is used as given;
     * null clears the start.
     */
    public void applyStartPoint(Vector2d point, boolean relative) {
        startPoint = point == null ? null : relative && area != null
                ? new Vector2d(point.x + BoundingBox.fromNodes(area).minX, point.y + BoundingBox.fromNodes(area).minY)
                : new Vector2d(point.x, point.y);
    }

    public void setLightmap(Sketch lightmap) {
        sketch = lightmap;
    }

    /** Lays the parquet if not done yet; 0 or the error code of the laying. */
    public int getInstallError() {
        if (patternRegions == null)
            layout();
        return errorCode;
    }

    /**
     * Codes other than 8, 16 and 512 give "error_" plus the number, e.g. 4 gives "error_4".
     */
    public static String errorKey(int error) {
        switch (error) {
            case 8: return "braided_needs_right_angles";
            case 16: return "blunt_needs_right_angles";
            case 512: return "frieze_overlaps";
            default: return "error_" + error;
        }
    }

    /** Lays frieze and field into the region less its borders; returns the error code (0: laid). */
    public int layout() {
        // Reset so that a code from an earlier laying is not returned again.
        errorCode = 0;
        running = true;
        patternRegions = new Vector();
        drawnItems = new Vector();
        itemLists = new Vector();
        // Without a browser no 3D nodes are built; pieces and areas are still computed.
        outputNode = browser == null ? null : browser.createGroup();
        PolygonRegion region = borders == null ? area : shrinkArea(area, borders, true);
        // If cutting the borders leaves nothing, the whole area is laid.
        if (region == null)
            region = area;
        // parquetArea includes the frieze; mainArea, set below, leaves it out.
        parquetArea = area(region);
        PolygonRegion field = region;
        // A frieze is laid only with a positive width and a first frieze setting that has a
        // primary appearance.
        if (friezeWidth > 0.0 && settingsList.size() > 0 && settingsList.get(0).primary != null) {
            InstallableItem item = settingsList.get(0).primary.getItem(0);
            // not strict: the frieze width rounded to whole courses
            double width = friezeWidthStrict ? friezeWidth : Math.max(1, Math.round(friezeWidth / item.getWidth())) * item.getWidth();
            // One width for every edge; null when the band leaves no field.
            field = shrinkArea(region, new double[] {width}, true);
            layoutMode = PatternInstaller.indexOfPattern(settingsList.get(0).primary.pattern.key);
            brickWidth = item.getLength();
            barWidth = gapWidth = item.getWidth();
            double[][] outline = region.toArrays()[0];
            // An unset or out-of-range reference edge falls back to edge 0 of the outer loop.
            int ref = referenceSegment < 0 || referenceSegment >= outline.length ? 0 : referenceSegment;
            double[] p = outline[ref], q = outline[(ref + 1) % outline.length];
            // Runs along the reference edge from p to q in the horizontal x-z plane, with the
            // edge's length.
            up = new Vector3f2((float) (q[0] - p[0]), 0, (float) (q[1] - p[1]));
            referencePoint = new Vector3f2((float) p[0], 0, (float) p[1]);
            placements = new Vector();
            // If the band leaves no field or the generator fails, the whole region is laid as
            // field, so no frieze area is counted.
            if (field == null || !new FriesGenerator(this).generate(outputNode, region, field)) {
                log.info("frieze not laid, error " + errorCode);
                field = region;
            }
        }
        // getFriezeArea is parquetArea minus this, so it is 0 when no frieze was laid.
        mainArea = area(field);
        // Requires itemGroup with a first primary item, which accepts ensures.
        Settings settings = itemGroup.getPrimaryItem(0);
        Layer layer = createLayer(settings.primary);
        layer.setRegion(field);
        // automatic alignment: the layout takes the longest edge
        if (!automaticAlignment && referenceSegment >= 0 && referenceSegment < field.toArrays()[0].length)
            layer.setRefEdge(0, referenceSegment);
        layer.angle = settings.weight;
        layer.sketch = sketch;
        layer.minRemainder = minRemainder;
        if (startPoint != null)
            layer.setStart(startPoint, false);
        TransformNode2 node = layer.createGroup(progressMonitor);
        if (outputNode != null && node != null)
            outputNode.addChild(node);
        // The field's pieces are added last; getAlignmentGroups relies on that.
        patternRegions.addElement(layer.drawables);
        drawnItems.addElement(layer.drawnItems);
        // The start and reference edge the layout chose are kept, so the next laying starts from
        // the same place; a start given by the caller is left as is.
        if (startPoint == null && layer.startPoint != null)
            startPoint = new Vector2d(layer.startPoint.x, layer.startPoint.y);
        if (layer.refSegment >= 0)
            referenceSegment = layer.refSegment;
        running = false;
        return errorCode;
    }

    /** The layout of a pattern: a built-in laying (see PatternInstaller) or the generic pattern engine. */
    private Layer createLayer(Appearance2 pattern) {
        InstallableItem item = pattern.getItem(0);
        int type = PatternInstaller.indexOfPattern(pattern.pattern.key);
        Layer layer;
        // Pattern indices 0 to 2 become StartSubclass kinds 1 to 3; indices 4 to 7 become bond
        // kinds 0 to 3.
        if (type >= 0 && type <= 2)
            layer = new StartSubclass(type + 1, browser, item);
        else if (type == 3)
            layer = new WilderVerband(browser, 0, item);
        else if (type >= 4 && type <= 7) {
            BarBondPattern bond = new BarBondPattern(type - 4, 0, browser, item);
            bond.setBarData(null, texturesOf(item), null, -1, -1, -1, -1, item.getKey(), secondaryColor);
            layer = bond;
        }
        else if (type == 8)
            layer = new CubePattern(browser, item);
        else if (type == 9) {
            StairPattern stair = new StairPattern(browser, item);
            // square steps: the straight part as long and as high as a bar is long
            stair.section[0] = stair.section[1] = item.getLength();
            layer = stair;
        }
        else if (type == 10)
            layer = new EnglishBondPattern(browser, item);
        else
            return new PatternLayout(browser, this);
        layer.addBar(item.getLength(), item.getWidth(), null, texturesOf(item), item.getKey(), primaryColor);
        return layer;
    }

    /** The texture files of an item; its key where it has none. */
    private String[] texturesOf(InstallableItem item) {
        String[] paths = item.getFilePaths(sourceFile);
        return paths != null && paths.length > 0 ? paths : new String[] {item.getKey()};
    }

    /** The laid pieces for the renderer: per piece its vertices as x, y, height, u, v, and the index of its texture. */
    public TextureData getTextures() {
        ArrayList pieces = new ArrayList();
        ArrayList names = new ArrayList();
        for (int i = 0; patternRegions != null && i < patternRegions.size(); i++)
            pieces.addAll((Vector) patternRegions.elementAt(i));
        TextureData result = new TextureData();
        result.points = new float[pieces.size()][];
        result.barTextureIndex = new int[pieces.size()];
        for (int i = 0; i < pieces.size(); i++) {
            PatternRegion p = (PatternRegion) pieces.get(i);
            int n = p.polygon[0].length;
            // Five floats per vertex; the height slot (index 2) stays 0.
            float[] v = result.points[i] = new float[n * 5];
            for (int k = 0; k < n; k++) {
                v[k * 5] = (float) p.polygon[0][k];
                v[k * 5 + 1] = (float) p.polygon[1][k];
                // Pieces without texture coordinates get u = v = 0.
                v[k * 5 + 3] = p.textureCoords == null ? 0 : p.textureCoords[0][k];
                v[k * 5 + 4] = p.textureCoords == null ? 0 : p.textureCoords[1][k];
            }
            // Names are numbered in order of first use, e.g. pieces A, B, A give indices 0, 1, 0
            // and names [A, B].
            if (!names.contains(p.textureName))
                names.add(p.textureName);
            result.barTextureIndex[i] = names.indexOf(p.textureName);
        }
        result.textureNames = (String[]) names.toArray(new String[names.size()]);
        return result;
    }

    /** Not laid yet (same state as before the first laying). */
    public void clear() {
        invalidate();
    }

    public void rebuild() {
        // Without an item group the model stays cleared and is not laid.
        invalidate();
        if (itemGroup != null)
            layout();
    }

    /** The laid piece with the given running number over all groups. */
    public PatternRegion getPatternRegion(int index) {
        if (patternRegions == null || index < 0)
            return null;
        // E.g. groups of 3 and 5 pieces: index 4 is the second piece of the second group; 8 or
        // more gives null.
        for (int i = 0; i < patternRegions.size(); i++) {
            Vector group = (Vector) patternRegions.elementAt(i);
            if (index < group.size())
                return (PatternRegion) group.elementAt(index);
            index -= group.size();
        }
        return null;
    }

    /** The laid pieces of all groups, in the order of their running numbers (null if not laid). */
    public Vector getPatternRegions() {
        if (patternRegions == null)
            return null;
        // A new flat Vector is built on each call; the groups themselves are not changed.
        Vector pieces = new Vector();
        for (int i = 0; i < patternRegions.size(); i++)
            pieces.addAll((Vector) patternRegions.elementAt(i));
        return pieces;
    }

    /** The groups whose pieces other objects align to (all groups, or only the field when frieze is false). */
    public Vector getAlignmentGroups(boolean frieze) {
        // With frieze true, the stored Vector itself is returned, not a copy; the field is its
        // last group.
        if (patternRegions == null || frieze || patternRegions.isEmpty())
            return patternRegions;
        Vector field = new Vector();
        field.addElement(patternRegions.lastElement());
        return field;
    }

    /** Puts another item onto a laid piece; replaceAll: onto every piece of the same item too. */
    public void setBarItem(int index, InstallableItem item, String texture, boolean replaceAll) {
        PatternRegion bar = getPatternRegion(index);
        if (bar == null)
            return;
        // With replaceAll, pieces holding the same item object (==) get the new item; label and
        // texture change only on the chosen piece.
        InstallableItem old = bar.item;
        for (int i = 0; replaceAll && i < patternRegions.size(); i++) {
            Vector group = (Vector) patternRegions.elementAt(i);
            for (int j = 0; j < group.size(); j++) {
                PatternRegion p = (PatternRegion) group.elementAt(j);
                if (p.item == old)
                    p.item = item;
            }
        }
        bar.item = item;
        bar.label = item.getKey();
        if (texture != null)
            bar.textureName = texture;
    }

    /** Pieces laid per item: one InstallStats for each item key. */
    public List getInstalledItems() {
        Map stats = new java.util.LinkedHashMap();
        for (int i = 0; patternRegions != null && i < patternRegions.size(); i++) {
            Vector group = (Vector) patternRegions.elementAt(i);
            for (int j = 0; j < group.size(); j++) {
                PatternRegion p = (PatternRegion) group.elementAt(j);
                // Pieces without an item are counted under their label; LinkedHashMap keeps the
                // order in which keys are first seen.
                Object key = p.item == null ? p.label : p.item.getKey();
                InstallStats s = (InstallStats) stats.get(key);
                if (s == null)
                    stats.put(key, new InstallStats(p));
                else
                    s.accumulate(p);
            }
        }
        return new ArrayList(stats.values());
    }

    public double getMainArea() {
        return mainArea;
    }

    public double getFriezeArea() {
        return parquetArea - mainArea;
    }

    /** Appearances of a bar type for its texture images (3D); every surface finish is shown alike. */
    public BoundaryHolder[] createBoundaries(String surface, String[] textures, Color color) {
        // Null textures give an empty array; otherwise browser must be set.
        BoundaryHolder[] set = new BoundaryHolder[textures == null ? 0 : textures.length];
        for (int i = 0; i < set.length; i++) {
            set[i] = browser.createAppearance();
            ImageLink texture = browser.createImageTexture();
            texture.setUrl(textures[i]);
            set[i].setTexture(texture);
            if (color != null) {
                ColoredItem material = browser.createMaterial();
                material.setFillColor(color);
                set[i].setMaterial(material);
            }
        }
        return set;
    }

    /** Remembers the texture files of a frieze item laid by the generic pattern engine. */
    public void registerItem(double depth, double width, String key, String unit, String[] files, Object data,
            boolean aligned, int position) {
        // Only key and files are kept, in the cache shared by all models; a later call with the
        // same key replaces the files.
        imageCache.put(key, files);
    }

    /** The inner region of a frieze, freed of needless points. */
    public PolygonRegion adjustRegion(PolygonRegion region) {
        return simplify(region);
    }

    public static double area(PolygonRegion region) {
        return BarLayout.areaOf(region);
    }

    public static double perimeter(double[][] loop) {
        // The loop is closed: the edge from the last point back to the first counts, e.g. a unit
        // square gives 4.
        double length = 0.0;
        for (int i = 0; i < loop.length; i++)
            length += Math.hypot(loop[(i + 1) % loop.length][0] - loop[i][0], loop[(i + 1) % loop.length][1] - loop[i][1]);
        return length;
    }

    /** The region without repeated and collinear points. */
    public static PolygonRegion simplify(PolygonRegion region) {
        double[][][] loops = region.toArrays();
        for (int l = 0; l < loops.length; l++) {
            ArrayList points = new ArrayList();
            double[][] loop = loops[l];
            int n = loop.length;
            for (int i = 0; i < n; i++) {
                // Neighbours come from the input loop, not from the shortened one.
                double[] a = loop[(i + n - 1) % n], b = loop[i], c = loop[(i + 1) % n];
                double cross = (b[0] - a[0]) * (c[1] - b[1]) - (b[1] - a[1]) * (c[0] - b[0]);
                // A point is dropped when it is collinear with its neighbours (also where the path
                // turns back) or lies within 1e-6 of the point before it, e.g.
                // (0,0),(1,0),(2,0),(2,1),(0,1) loses (1,0).
                if (Math.abs(cross) > 1e-9 && Math.hypot(b[0] - a[0], b[1] - a[1]) > 1e-6)
                    points.add(b);
            }
            loops[l] = (double[][]) points.toArray(new double[points.size()][]);
        }
        return PolygonRegion.fromPolygons(loops);
    }

    /**
     * The area less a band along each edge as wide as its border (borders[i] for edge i, the last
     * width for the edges beyond); mitred: with mitre false the corners are cut square instead.
     */
    public static PolygonRegion shrinkArea(PolygonRegion area, double[] borders, boolean mitre) {
        PolygonRegion result = area;
        double[][][] loops = area.toArrays();
        int edge = 0;
        for (int l = 0; l < loops.length; l++) {
            double[][] loop = loops[l];
            for (int i = 0; i < loop.length; i++, edge++) {
                // The edge number runs across all loops, so hole edges take the widths after those
                // of the outer loop and the last width covers the rest; borders needs at least one
                // entry.
                double b = borders[Math.min(edge, borders.length - 1)];
                // Once a cut leaves nothing, result is null and the remaining edges are skipped.
                if (b <= 0.0 || result == null)
                    continue;
                double[] p = loop[i], q = loop[(i + 1) % loop.length];
                double len = Math.hypot(q[0] - p[0], q[1] - p[1]);
                double ux = (q[0] - p[0]) / len, uy = (q[1] - p[1]) / len;
                double e = mitre ? 0.0 : b;
                // The strip is centred on the edge, b to each side, so b is removed inside
                // whatever the loop's orientation. E.g. edge (0,0)-(4,0) with b 0.1 gives the
                // strip (0,0.1),(4,0.1),(4,-0.1),(0,-0.1); without mitre it reaches 0.1 past both
                // ends.
                double nx = -uy * b, ny = ux * b;
                double[][] strip = {{p[0] - ux * e + nx, p[1] - uy * e + ny}, {q[0] + ux * e + nx, q[1] + uy * e + ny},
                        {q[0] + ux * e - nx, q[1] + uy * e - ny}, {p[0] - ux * e - nx, p[1] - uy * e - ny}};
                result = PolygonRegion.combine(result, PolygonRegion.fromPolygon(strip), 2);
            }
        }
        return result;
    }
}
