/*
 * Keeps one floor area of a room as an editable polygon outline and drives the parquet
 * installation laid into it. The outline path and its flat point list are replaced through
 * setArea, set or setPath, which call refreshSegments; rebuildFromPoints and parseAttributes reach
 * it through set. refreshSegments keeps the per-edge border, fixed-flag and accessory arrays
 * aligned with the new edges and remaps the selected and reference segments. Point and segment
 * edits go through shared PathPoint cursors, notify the floor and an optional listener, then
 * recompute the selected segment's geometry. doUpdateParquet feeds borders, niche flags, reference
 * segment, start point and patterns into the ParquetModel, and the XML methods write and read back
 * the same state.
 */
package com.belretra.eroom;

import com.belretra.assortment.Texture;
import com.belretra.assortment.TextureDatabase;
import com.belretra.eroom.geom.Path;
import com.belretra.eroom.geom.PathIterator;
import com.belretra.eroom.geom.PathPoint;
import com.belretra.eroom.geom.PathProducer;
import com.belretra.eroom.geom.PathUtilities;
import com.belretra.eroom.undoable.ChangeFloorRegionAutomaticAlignmentAction;
import com.belretra.eroom.undoable.ChangeFloorRegionManualStartPointAction;
import com.belretra.eroom.undoable.ChangeFloorRegionSegmentReferenceAction;
import com.belretra.eroom.undoable.ChangeParquetAction;
import com.belretra.eroom.undoable.FloorRegionExchangeElementUndoableEdit;
import com.belretra.unit.UnitValue;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.DefaultMessageResources;
import com.belretra.util.KeyValuePair;
import com.belretra.util.Log;
import com.belretra.util.Utilities;
import com.belretra.xml.XMLWriter;

import esign.Appearance2;
import esign.AlignableItem;
import esign.AngleUnit;
import esign.AreaUnits;
import esign.Bounds3D;
import esign.CatalogManager;
import esign.DoubleRectangle;
import esign.ElementRegistry;
import esign.InstallationCatalog;
import esign.Identifier;
import esign.ItemGroup;
import esign.ItemModel;
import esign.LengthUnits;
import esign.MessageLog;
import esign.PatternInstaller;
import esign.PatternRegion;
import esign.ParquetModel;
import esign.PolygonRegion;
import esign.PolygonShape;
import esign.Product2;
import esign.ProgressMonitor;
import esign.ResourceBinder;
import esign.Settings;
import esign.UndoHistory;
import esign.Vector2d;

import java.awt.EventQueue;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ListModel;

public class FloorRegion extends RoomObject {
	/**
	 * Owning floor; it stays null with the no-argument constructor, and refreshSegments then skips
	 * point registration.
	 */
	public Floor floor;
	public ParquetModel parquetModel;
	/**
	 * Three corner joint entries, each an icon path paired with a localized label;
	 * get/setCornerJointsChoice store the chosen index directly in the installation flags.
	 */
	public Vector cornerJoints;
	public Hashtable parameterTable;

	/**
	 * Raised by update, exchangeBar and updateBarTexture; nothing in this class resets them, so
	 * whoever consumes them must clear them.
	 */
	public boolean needsRefresh = false;
	public boolean forceUpdate = false;

	/**
	 * Vertices of outline in path order; index i also names edge i, which runs from point i to the
	 * next point of the same subpath, and that is how borders, fixedPoints and edgeAccessories are
	 * indexed.
	 */
	public Vector points = new Vector();
	public Path outline = new Path();
	/**
	 * Shared cursors over outline; most edit and getter methods reposition them with goTo, so
	 * their position after any call must not be relied on by callers.
	 */
	public PathPoint prevPoint = new PathPoint();
	public PathPoint segmentPoint = new PathPoint();
	public PathPoint nextPoint = new PathPoint();

	/**
	 * selectedBar is -1 when no bar is picked; selectedPoint chooses the end of selectedSegment
	 * that edits act on, 0 for its start point and 1 for its end point.
	 */
	public int selectedBar = -1;
	public int selectedSegment = 0;
	private int selectedPoint = 0;
	/**
	 * Filled by updateSegmentGeometry: segmentWidth is the selected segment's length, angle the
	 * direction of the edge leaving the selected point, and segmentAngle the signed turn between
	 * the incoming and outgoing edge in radians.
	 */
	public double segmentWidth;
	public double angle;
	public double segmentAngle = 0;

	public ItemGroup floorInstallation = new ItemGroup();
	/**
	 * Bars whose item number the user changed; getBar and getBarTextures create throwaway Bar
	 * objects for other regions, which join this list only through exchangeBar or
	 * setBarTexturesChoice.
	 */
	public List bars = new Vector();
	/**
	 * Index into room.getPatterns(), or -1 when nothing matches; the frieze index is shown to the
	 * user shifted by one because its choice list starts with a "no frieze" entry.
	 */
	public int mainPatternIndex = -1;
	public int friezePatternIndex = -1;
	/**
	 * Per-edge arrays kept the same length as points by refreshSegments; a null accessory slot
	 * means no parts, because empty lists are never stored.
	 */
	public ArrayList edgeAccessories[] = new ArrayList[0];
	public boolean fixedPoints[] = new boolean[0];
	public double borders[] = new double[0];
	public double defaultBorder = 0.01;

	/**
	 * Edge index the installation aligns to, or -1 for none; it is remapped whenever the outline
	 * changes.
	 */
	public int referenceSegment = -1;
	public double referenceAngle = 0;

	public double friezeWidth = 0.32;
	public boolean friezeWidthStrict = true;
	public boolean automaticAlignment = true;
	/**
	 * Non-null only while a manual start point is active; lastStartPoint remembers the last known
	 * start so switching manual mode on begins there instead of at the reference segment.
	 */
	public Vector2d startPoint;
	public Vector2d lastStartPoint = null;
	public boolean showRegionMessages = true;
	public FloorRegionListener floorRegionListener = null;

	/**
	 * Shared by all regions and created lazily by the first initialize call; the static helpers
	 * such as getBarTextureChoices depend on it existing.
	 */
	public static InstallationCatalog installationCatalog;

	public Parameter barTexturesParameter;
	public Parameter cornerJointsParameter;
	public Parameter friezeWidthParameter;
	public Parameter friezeWidthStrictParameter;
	public Parameter parquetParameter;
	public Parameter startPointXParameter, startPointYParameter;
	public Parameter segmentsParameter;

	public GeneralPath path = new GeneralPath();
	/**
	 * Reused two-row array of x and y coordinates returned by getFloorRegionPolygon.
	 */
	private double polygonCache[][];
	/**
	 * Incoming and outgoing edge vectors at the selected point and their lengths, set by
	 * updateSegmentGeometry and read by the rotate methods.
	 */
	public Vector2d inEdge = new Vector2d();
	public Vector2d outEdge = new Vector2d();
	public double inEdgeLength, outEdgeLength;

	/**
	 * Posted by updateParquet to the room's update thread so the long installation runs after the
	 * cleared region has been drawn.
	 */
	public Runnable parquetUpdater = new Runnable() {
		public void run() {
			doUpdateParquet();
		}
	};

	/**
	 * Leaves floor null and the outline empty; geometry arrives later through set, setArea or
	 * parseAttributes.
	 */
	public FloorRegion() {
		initialize(null);
	}

	public FloorRegion(Floor floor) {
		// Uses the whole floor outline as the region.
		this(floor, Floor.toArea(floor.getPoints()));
	}

	public FloorRegion(Floor floor, Path area) {
		// initialize must run first, because setArea ends in refreshSegments, which touches
		// parquetModel and segmentsParameter.
		initialize(floor);
		// The given area is combined with the floor's own area using combine mode 1 before it
		// becomes the outline.
		setArea(PolygonRegion.combine(PathUtilities.toArea(area), Floor.toArea(floor.getPoints()), 1));
	}

	public FloorRegion(Floor floor, PolygonRegion area) {
		initialize(floor);
		setArea(area);
	}

	public final void initialize(Floor floor) {
		// The catalog is shared static state, built once by whichever region is initialized first.
		if (installationCatalog == null) {
			// load catalog
			installationCatalog = new InstallationCatalog(CatalogManager.getInstance());
		}

		this.floor = floor;
		parquetModel = new ParquetModel();

		String param;
		// Configuration overrides are parsed with Double.valueOf, so a malformed value throws
		// NumberFormatException out of the constructor.
		if ((param = ApplicationConfig.getProperty("FloorRegion.defaultBorder")) != null) {
			defaultBorder = Double.valueOf(param).doubleValue();
		}
		if ((param = ApplicationConfig.getProperty("FloorRegion.friezeWidth")) != null) {
			friezeWidth = Double.valueOf(param).doubleValue();
		}
		if ((param = ApplicationConfig.getProperty("FloorRegion.cutWidth")) != null) {
			// setCutWidth writes into parquetModel, which is why the model is created before the
			// configuration is read.
			setCutWidth(Double.valueOf(param).doubleValue());
		}
		cornerJoints = new Vector(3);
		KeyValuePair kvp = new KeyValuePair("media/buttons/ev_gehrung.gif", localize("mitre"));
		cornerJoints.add(kvp);
		kvp = new KeyValuePair("media/buttons/ev_geflochten.gif", localize("twisted"));
		cornerJoints.add(kvp);
		kvp = new KeyValuePair("media/buttons/ev_stumpf.gif", localize("blunt"));
		cornerJoints.add(kvp);

		// The parameter table is filled in display order: groups first, then their members;
		// actions passed to Parameter are the undoable edit classes for those values.
		Hashtable parameterList = new Hashtable();
		ParameterGroup group = new ParameterGroup("ParameterGroup");
		group.setPrefix("FloorRegion.param.");
		group.setControllType(1);
		putParameter(parameterList, group);

		group = new ParameterGroup("SegmentGroup", 1);
		group.setPrefix("FloorRegion.param.");
		group.setControllType(1);
		putParameter(parameterList, group);
		segmentsParameter = new Parameter("Segments");
		putParameter(parameterList, segmentsParameter);
		ParameterGroup layoutGroup = new ParameterGroup("SegmentLayoutGroup", 1);
		layoutGroup.setPrefix("FloorRegion.param.");
		layoutGroup.setControllType(1);
		putParameter(parameterList, layoutGroup);
		putParameter(parameterList, new Parameter("SegmentBorder"));
		putParameter(parameterList, new Parameter("SegmentReference",
				ChangeFloorRegionSegmentReferenceAction.class));
		layoutGroup = new ParameterGroup("SegmentSizeGroup", 1);
		layoutGroup.setPrefix("FloorRegion.param.");
		layoutGroup.setControllType(2);
		putParameter(parameterList, layoutGroup);
		putParameter(parameterList, new Parameter("SegmentX"));
		putParameter(parameterList, new Parameter("SegmentY"));
		putParameter(parameterList, new Parameter("SegmentWidth"));
		putParameter(parameterList, new Parameter("SegmentAngle"));
		Parameter segmentFixed = new Parameter("SegmentFixed");
		putParameter(parameterList, segmentFixed);

		group = new ParameterGroup("DirectionGroup", 1);
		group.setPrefix("FloorRegion.param.");
		group.setControllType(1);
		putParameter(parameterList, group);
		putParameter(parameterList,
				new Parameter("AutomaticAlignment",
						ChangeFloorRegionAutomaticAlignmentAction.class));
		Parameter manualStartPoint = new Parameter("ManualStartPoint",
				ChangeFloorRegionManualStartPointAction.class);
		putParameter(parameterList, manualStartPoint);
		startPointXParameter = new Parameter("StartPointX");
		// The start point fields stay disabled until setManualStartPoint(true) enables them.
		startPointXParameter.setEnabled(false);
		putParameter(parameterList, startPointXParameter);
		startPointYParameter = new Parameter("StartPointY");
		startPointYParameter.setEnabled(false);
		putParameter(parameterList, startPointYParameter);
		putParameter(parameterList, new Parameter("ReferenceAngle"));

		group = new ParameterGroup("DesignGroup");
		group.setPrefix("FloorRegion.param.");
		group.setControllType(1);
		putParameter(parameterList, group);
		putParameter(parameterList, new Parameter("Name"));
		putParameter(parameterList, new Parameter("MainPatterns"));
		putParameter(parameterList, new Parameter("FriezePatterns"));
		barTexturesParameter = new Parameter("BarTextures",
				FloorRegionExchangeElementUndoableEdit.class);
		putParameter(parameterList, barTexturesParameter);
		cornerJointsParameter = new Parameter("CornerJoints");
		// Corner joint and frieze width parameters start disabled and are enabled by
		// setFriezePatternsChoice or resolveIDs once a frieze pattern exists.
		cornerJointsParameter.setEnabled(false);
		putParameter(parameterList, cornerJointsParameter);
		friezeWidthParameter = new Parameter("FriezeWidth");
		friezeWidthParameter.setEnabled(false);
		putParameter(parameterList, friezeWidthParameter);
		friezeWidthStrictParameter = new Parameter("FriezeWidthStrict");
		friezeWidthStrictParameter.setEnabled(false);
		putParameter(parameterList, friezeWidthStrictParameter);
		parquetParameter = new Parameter("Parquet", ChangeParquetAction.class);
		putParameter(parameterList, parquetParameter);

		group = new ParameterGroup("InfoGroup", 4);
		group.setPrefix("FloorRegion.param.");
		group.setControllType(1);
		putParameter(parameterList, group);
		Parameter regionInfo = new Parameter("RegionInfo", null, 8);
		putParameter(parameterList, regionInfo);

		// Assigned before functionalLevelChanged, which builds the visible parameter list from
		// this table.
		parameterTable = parameterList;
		functionalLevelChanged();
	}

	public final void setArea(PolygonRegion area) {
		// Old vertices are unregistered from the floor before points is replaced; refreshSegments
		// registers the new ones.
		if (points.size() != 0) {
			floor.unregisterPoints(this);
		}

		Path oldOutline = outline;

		// Only the first path produced by fromArea becomes the outline.
		Path layout[] = PathUtilities.fromArea(area);
		outline = layout[0];
		points = PathUtilities.getPoints(outline);

		refreshSegments(oldOutline);
	}

	private void refreshSegments(Path oldOutline) {
		// Cursors are rebound to the new outline before anything walks it.
		prevPoint.set(outline);
		segmentPoint.set(outline);
		nextPoint.set(outline);

		if (points.size() != 0 && floor != null) {
			floor.registerPoints(this);
		}

		int indices[];
		// indices[i] is the new index of old edge i, or -1 when that edge has no counterpart; with
		// no old outline every edge counts as new.
		if (oldOutline != null) {
			indices = PathUtilities.findCoincidentEdges(oldOutline, outline);
		}
		else {
			indices = new int[0];
		}

		double newBorders[] = new double[points.size()];
		Arrays.fill(newBorders, defaultBorder);
		// Example: old borders [0.01, 0.02, 0.03] with indices [0, -1, 1] on a new 4-edge outline
		// give [0.01, 0.03, default, default]; the loops stop at the shorter of the two arrays.
		for (int i = 0; i < indices.length && i < borders.length; ++i) {
			int index = indices[i];
			if (index != -1) {
				newBorders[index] = borders[i];
			}
		}
		borders = newBorders;

		boolean newFixed[] = new boolean[points.size()];
		Arrays.fill(newFixed, false);
		for (int i = 0; i < indices.length && i < fixedPoints.length; ++i) {
			int index = indices[i];
			if (index != -1) {
				newFixed[index] = fixedPoints[i];
			}
		}
		fixedPoints = newFixed;

		ArrayList newAccessories[] = new ArrayList[points.size()];
		Arrays.fill(newAccessories, null);
		for (int i = 0; i < indices.length && i < edgeAccessories.length; ++i) {
			int index = indices[i];
			if (index != -1) {
				newAccessories[index] = edgeAccessories[i];
			}
		}
		edgeAccessories = newAccessories;

		// Any existing layout belongs to the old shape and is discarded.
		parquetModel.invalidate();

		// The selected segment follows its edge to the new index and falls back to 0 when the edge
		// vanished or the old index was out of range.
		selectedBar = -1;
		if (selectedSegment >= 0 && selectedSegment < indices.length) {
			selectedSegment = indices[selectedSegment];
			if (selectedSegment == -1) selectedSegment = 0;
		}
		else {
			selectedSegment = 0;
		}
		// A lost reference edge becomes -1 (either through the remap or the range check), so
		// alignment reverts to no reference.
		if (referenceSegment >= 0 && referenceSegment < indices.length) {
			referenceSegment = indices[referenceSegment];
		}
		else {
			referenceSegment = -1;
		}
		// Segment geometry is recomputed for the remapped selection, and the segment list is
		// forced to refresh since its length may have changed.
		updateSegmentGeometry();
		segmentsParameter.setForceRefresh(true);
	}

	/**
	 * Adopts the given Path object itself as the outline, unlike setPath, which copies into the
	 * existing outline.
	 */
	public void set(Path path) {
		if (points.size() != 0) {
			floor.unregisterPoints(this);
		}

		Path oldOutline = this.outline;
		this.outline = path;

		points = PathUtilities.getPoints(path);

		refreshSegments(oldOutline);
	}

	public String getXMLTagName() {
		return "FloorRegion";
	}

	/**
	 * Counts every FloorRegion in the room and formats the localized default name with that count,
	 * bumping the number until no region has the name; example: with regions named for 2 and 3 and
	 * a count of 2, the result is the name for 4.
	 */
	public String createName() {
		ArrayList usedNames = new ArrayList();
		for (int i = 0; i < getRoom().getObjects().size(); ++i) {
			Object obj = getRoom().getObjects().get(i);
			if (obj instanceof FloorRegion) {
				usedNames.add((FloorRegion) obj);
			}
		}

		Object nr[] = { Integer.valueOf(usedNames.size()) };
		String pattern = localize("defaultName");
		String name = MessageFormat.format(pattern, nr);
		boolean allFound = true;
		do {
			allFound = true;
			for (int i = 0; i < usedNames.size(); ++i) {
				FloorRegion d = (FloorRegion) usedNames.get(i);
				if (name.equals(d.getName())) {
					nr[0] = Integer.valueOf(((Integer) nr[0]).intValue() + 1);
					name = MessageFormat.format(pattern, nr);
					allFound = false;
					break;
				}
			}
		} while (!allFound);

		return name;
	}

	public ItemGroup getFloorInstallation() {
		return floorInstallation;
	}

	public void setFloorInstallation(ItemGroup installation) {
		floorInstallation = installation;
	}

	@Override
	public Object getObjectData() {
		Vector patterns = parquetModel.patternRegions;
		if (patterns != null) {
			Vector accessories = new Vector();
			PathPoint point = new PathPoint(outline);
			for (int i = 0; i < edgeAccessories.length; ++i) {
				ArrayList a = edgeAccessories[i];
				if (a != null) {
					point.goTo(i);
					Vector2d p1 = point.getPoint();
					point.nextInSubpath();
					Vector2d p2 = point.getPoint();
					Vector2d flowDir = new Vector2d(p1.x - p2.x, p1.y - p2.y);
					double length = flowDir.getEuklidNorm();
					// The edge direction is replaced by (length, 0), so each accessory region
					// carries only the edge length along x.
					flowDir.set(length, 0.0d);
					for (int j = 0; j < a.size(); ++j) {
						Part part = (Part) a.get(j);
						if (part.getIdentifier() != null) {
							PatternRegion region = new PatternRegion(part.getIdentifier(), flowDir, (double[][]) null,
									null, 16, 0, null, (float[][]) null, null, null);
							accessories.addElement(region);
						}
					}
				}
			}

			if (accessories.size() > 0) {
				// The pattern vector is cloned before appending so the model's own list does not
				// gain the accessory entry.
				patterns = (Vector) patterns.clone();
				patterns.addElement(accessories);
			}
		}
		return patterns;
	}

	public List getInstalledItems() {
		return parquetModel.getInstalledItems();
	}

	public Map getInstalledAccessories() {
		// Sums edge lengths per accessory identifier; example: one identifier on edges of 2.0 and
		// 3.5 gives 5.5.
		HashMap parts = new HashMap();
		PathPoint point = new PathPoint(outline);
		for (int i = 0; i < edgeAccessories.length; ++i) {
			ArrayList a = edgeAccessories[i];
			if (a != null) {
				point.goTo(i);
				Vector2d p1 = point.getPoint();
				point.nextInSubpath();
				Vector2d p2 = point.getPoint();
				Vector2d flowDir = new Vector2d(p1.x - p2.x, p1.y - p2.y);
				double length = flowDir.getEuklidNorm();
				for (int j = 0; j < a.size(); ++j) {
					Part part = (Part) a.get(j);
					if (part.getIdentifier() != null) {
						Double big = (Double) parts.get(part.getIdentifier());
						big = big != null ? Double.valueOf(big.doubleValue() + length) : Double.valueOf(length);
						parts.put(part.getIdentifier(), big);
					}
				}
			}
		}

		// Identifiers not found in the product tree are dropped from the result.
		HashMap result = new HashMap(parts.size());
		ItemModel productTree = installationCatalog.catalogManager.getProductTree();
		Iterator entries = parts.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			Product2 product = productTree.getItem(new Identifier((String) entry.getKey()));
			if (product != null) {
				result.put(product, entry.getValue());
			}
		}
		return result;
	}

	public Bounds3D getBounds() {
		// Plan bounds are turned into a flat 3D box: plan y becomes z and plan height becomes
		// depth, while y and height are zeroed.
		Bounds3D bounds = toBounds(getFloorRegionPolygon());
		bounds.z = bounds.y;
		bounds.y = 0;
		bounds.depth = bounds.height;
		bounds.height = 0;
		return bounds;
	}

	public FloorRegionListener getFloorRegionListener() {
		return floorRegionListener;
	}

	public void setFloorRegionListener(FloorRegionListener listener) {
		floorRegionListener = listener;
	}

	public Floor getFloor() {
		return floor;
	}

	public double getDefaultBorder() {
		return defaultBorder;
	}

	public void setDefaultBorder(double border) {
		defaultBorder = border;
	}

	// bar handling
	public List getBars() {
		return bars;
	}

	public boolean containsBar(Bar bar) {
		return bars.contains(bar);
	}

	public void add(Bar e) {
		bars.add(e);
	}

	public void remove(Bar toDelete) {
		bars.remove(toDelete);
	}

	public void removeAll() {
		// Removes from the front until the list is empty.
		while (bars.size() != 0) {
			Bar bar = (Bar) bars.get(0);
			bars.remove(bar);
		}
	}

	public Bar getBar(int index) {
		// Returns the stored bar for a layout index, or a fresh Bar built from the region's label,
		// flags and polygon bounds; the fresh bar is not added to bars.
		if (index < 0) return null;
		PatternRegion region = parquetModel.getPatternRegion(index);
		if (region == null) return null;

		Bar bar = null;
		Iterator iter = bars.iterator();
		while (iter.hasNext()) {
			Bar b = (Bar) iter.next();
			if (b.getIndex() == index) {
				bar = b;
				break;
			}
		}
		// Null is returned when there is no layout region for the index.
		if (bar == null) {
			PolygonShape polygon = new PolygonShape();
			polygon.setCoordinates(region.polygon[0], region.polygon[1]);
			String num = new String(region.label);
			bar = new Bar(index, num, region.flags, polygon.getBounds());
		}

		return bar;
	}

	public boolean exchangeBar(Bar oldBar, Bar newBar) {
		// An undo edit is recorded only when the undo history's update level is above zero.
		FloorRegionExchangeElementUndoableEdit undo = null;
		UndoHistory history = getRoom().getUndoManager();
		if (history.getUpdateLevel() > 0) {
			undo = new FloorRegionExchangeElementUndoableEdit(this, oldBar, newBar);
		}

		boolean success = false;
		// When oldBar is not stored, newBar is applied to the model with replaceExisting set but
		// is not kept in bars; otherwise it is kept only if updateBar succeeds.
		boolean wasNew = !containsBar(oldBar);
		// newBar takes over oldBar's item number before it is applied.
		newBar.setItemnumber(oldBar.getItemnumber());
		if (!wasNew && !containsBar(newBar)) add(newBar);
		success = updateBar(newBar, wasNew);
		if (!success || wasNew) remove(newBar);

		if (undo != null) {
			history.postEdit(undo);
		}

		needsRefresh = true;
		updateRepresentations();
		return success;
	}

	public boolean addPart(int edge, Part part) {
		// Out-of-range edges and parts already on the edge are rejected with false; the edge list
		// is created on first use.
		if (edge >= 0 && edge < edgeAccessories.length) {
			if (edgeAccessories[edge] == null) edgeAccessories[edge] = new ArrayList();
			if (!edgeAccessories[edge].contains(part)) {
				edgeAccessories[edge].add(part);
				return true;
			}
		}
		return false;
	}

	public final boolean removeAccessoryPart(int edge, Part part) {
		boolean success = false;
		if (edge >= 0 && edge < edgeAccessories.length) {
			if (edgeAccessories[edge] != null) {
				success = edgeAccessories[edge].remove(part);
				// An emptied list is stored as null, keeping the rule that empty accessory slots
				// are null, which writeAttributes relies on when it reads the first part.
				if (edgeAccessories[edge].size() == 0) edgeAccessories[edge] = null;
			}
		}
		return success;
	}

	public Part getAccessory(int edge, String identifier) {
		// edge must be a valid index, as the array is read without a range check.
		ArrayList a = edgeAccessories[edge];
		if (a != null) {
			for (int i = 0; i < a.size(); ++i) {
				Part p = (Part) a.get(i);
				if (p.getIdentifier().equals(identifier)) {
					return p;
				}
			}
		}
		return null;
	}

	public boolean addAccessory(int edge, String identifier) {
		Part p = getAccessory(edge, identifier);
		// Returns false without adding when a part with that identifier is already on the edge.
		return p == null ? addPart(edge, new Part(identifier, edge)) : false;
	}

	public boolean removeAccessory(int edge, String identifier) {
		Part p = getAccessory(edge, identifier);
		if (p != null) return removeAccessoryPart(edge, p);
		return false;
	}

	public ArrayList[] getEdgeAccessories() {
		return edgeAccessories;
	}

	public ArrayList getAccessories(int edge) {
		// An empty slot yields a new empty list that is not stored, so adding to it changes
		// nothing; use addPart or setAccessories instead.
		ArrayList list = edgeAccessories[edge];
		if (list == null) list = new ArrayList();
		return list;
	}

	public void setAccessories(int edge, ArrayList list) {
		// Empty lists are normalized to null.
		if (list != null && list.size() == 0) list = null;
		edgeAccessories[edge] = list;
	}

	// region handling
	public boolean trimToFloor() {
		// Returns false when the outline does not form an area or when combining with the floor
		// yields nothing, which setParquet treats as a reason to delete the region.
		PolygonRegion area = PathUtilities.toArea(outline);
		if (area == null) return false;

		PolygonRegion floorArea = Floor.toArea(floor.getPoints());

		PolygonRegion intersection = PolygonRegion.combine(area, floorArea, 2);
		// When combine mode 2 returns null the outline is kept unchanged and the method still
		// returns true.
		if (intersection != null) {
			// The region is replaced by its combination with the floor area;
			// if that yields nothing, the region is dropped.
			PolygonRegion result = PolygonRegion.combine(area, floorArea, 1);
			if (result == null) return false;

			setArea(result);
		}

		return true;
	}

	public void processRemoval() {
		if (floor != null) {
			floor.remove(this);
		}
	}

	public GeneralPath getFloorRegionPath() {
		// Rebuilds and returns the shared path field, so the result is overwritten by the next
		// call.
		path.reset();
		PathIterator iterator = outline.getPathIterator();
		Vector2d vec[] = new Vector2d[3];
		while (!iterator.isDone()) {
			final int type = iterator.currentSegment(vec);
			// Segment types 0 to 4 map to move, line, quadratic, cubic and close; any other type
			// raises an Error.
			switch (type) {
				case 0:
					path.moveTo((float) vec[0].x, (float) vec[0].y);
					break;
				case 1:
					path.lineTo((float) vec[0].x, (float) vec[0].y);
					break;
				case 2:
					path.quadTo((float) vec[0].x, (float) vec[0].y, (float) vec[1].x, (float) vec[1].y);
					break;
				case 3:
					path.curveTo((float) vec[0].x, (float) vec[0].y, (float) vec[1].x, (float) vec[1].y,
							(float) vec[2].x, (float) vec[2].y);
					break;
				case 4:
					path.closePath();
					break;
				default:
					throw new Error();
			}
			iterator.next();
		}
		return path;
	}

	public double[][] getFloorRegionPolygon() {
		// The cache is reallocated only when the point count changes; callers get the shared
		// arrays, refilled on each call.
		if (polygonCache == null || polygonCache[0].length != points.size()) {
			polygonCache = new double[2][points.size()];
		}
		for (int i = 0; i < polygonCache[0].length; ++i) {
			Vector2d vec = (Vector2d) points.elementAt(i);
			polygonCache[0][i] = vec.x;
			polygonCache[1][i] = vec.y;
		}
		return polygonCache;
	}

	public PolygonRegion substractBorderFromArea() {
		PolygonRegion area = PathUtilities.toArea(outline);
		PolygonRegion shrinkedArea = null;
		try {
			// On a NullPointerException from shrinking, or a null result, the unshrunk area is
			// returned instead.
			shrinkedArea = ParquetModel.shrinkArea(area, borders, true);
		}
		catch (NullPointerException e) {
			Log.log("NullPointerException in Boden.shrinkArea()");
			Log.d(e);
		}
		if (shrinkedArea == null) shrinkedArea = area;

		return shrinkedArea;
	}

	public double getArea() {
		// Signed shoelace sum over every point and its successor in the same subpath; example:
		// (0,0), (1,0), (1,1), (0,1) add 0 + 1 + 1 + 0 = 2, giving 1.0.
		double area = 0.0;
		PathPoint p1 = new PathPoint(outline);
		PathPoint p2 = new PathPoint(outline);
		do {
			p2.set(p1);
			p2.nextInSubpath();
			Vector2d vec1 = p1.getPoint();
			Vector2d vec2 = p2.getPoint();
			area += vec1.x * vec2.y - vec1.y * vec2.x;
		} while (p1.next());
		return area / 2.0;
	}

	public double getAreaOfParquet() {
		return parquetModel.parquetArea;
	}

	public double getMainArea() {
		return parquetModel.getMainArea();
	}

	public double getFriezeArea() {
		return parquetModel.getFriezeArea();
	}

	public double getAdmeasurement() {
		// Perimeter over all subpaths, each closing edge included because nextInSubpath wraps back
		// to the subpath start.
		double circum = 0.0;
		PathPoint p1 = new PathPoint(outline);
		PathPoint p2 = new PathPoint(outline);
		Vector2d vec = new Vector2d();
		do {
			p2.set(p1);
			p2.nextInSubpath();
			Vector2d pt1 = p1.getPoint();
			Vector2d pt2 = p2.getPoint();
			vec.set(pt1.x - pt2.x, pt1.y - pt2.y);
			circum += vec.getEuklidNorm();
		} while (p1.next());

		return circum;
	}

	public boolean isCCW() {
		// Fewer than three points count as counter-clockwise; otherwise a negative signed area
		// does.
		if (points.size() < 3) return true;

		double area = getArea();
		if (area < 0) {
			return true;
		}

		return false;
	}

	public boolean getAligningPolygons(RoomObject obj, Vector polygons) {
		// No alignment against other FloorRegions.
		if (obj instanceof FloorRegion) return false;

		// Returns true only if at least one alignment polygon was appended.
		int nr = polygons.size();
		Vector list = parquetModel.getAlignmentGroups(true);
		if (list != null) {
			Enumeration iter = list.elements();
			while (iter.hasMoreElements()) {
				Vector enum1 = (Vector) iter.nextElement();
				Enumeration iter2 = enum1.elements();
				while (iter2.hasMoreElements()) {
					PatternRegion p = (PatternRegion) iter2.nextElement();
					polygons.addElement(p.polygon);
				}
			}
		}
		if (nr != polygons.size()) return true;
		return false;
	}

	public Vector getPoints() {
		return points;
	}

	public void setPath(Path path) {
		if (points.size() != 0) {
			floor.unregisterPoints(this);
		}

		// The old outline is cloned before the in-place reset so refreshSegments can still match
		// edges against it.
		Path oldOutline = (Path) this.outline.clone();
		this.outline.reset();
		this.outline.append(path.getPathIterator(), false);

		// points is refilled in place from the given path.
		PathUtilities.getPoints(path, points);

		refreshSegments(oldOutline);
	}

	public void replacePoint(Vector2d old, Vector2d newPoint) {
		// Only the point list is refreshed; segment geometry and per-edge arrays stay as they are,
		// so the vertex count must not change.
		int numReplacedCoordinates = outline.replaceCoord(old, newPoint);
		if (numReplacedCoordinates > 0) {
			PathUtilities.getPoints(outline, points);
		}

	}

	public Path getPath() {
		return outline;
	}

	public boolean isFixed(int pos) {
		// A point counts as fixed when either edge touching it, its own or the previous one in the
		// subpath, is fixed.
		segmentPoint.goTo(pos);
		prevPoint.set(segmentPoint);
		prevPoint.previousInSubpath();
		if (fixedPoints[segmentPoint.getPosition()] || fixedPoints[prevPoint.getPosition()]) return true;
		return false;
	}

	public void movePoint(int pos, double dx, double dy) {
		// dx and dy are written as the point's new absolute coordinates, then the floor and
		// listener are told, and geometry, drawing and dimension lines refresh.
		if (isFixed(pos)) return;

		segmentPoint.goTo(pos);
		Vector2d p = segmentPoint.getPoint();
		double oldX = p.x, oldY = p.y;
		p.set(dx, dy);
		floor.pointMoved(p);
		if (floorRegionListener != null) {
			floorRegionListener.pointMoved(pos, dx, dy, oldX, oldY);
		}
		updateSegmentGeometry();
		updateRepresentations();
		updateDimensioningLines();
	}

	public void movePointSnap(int pos, double dx, double dy) {
		if (isFixed(pos)) return;

		segmentPoint.goTo(pos);
		Vector2d p = segmentPoint.getPoint();
		double oldX = p.x, oldY = p.y;
		Vector affectedObjects = new Vector();
		affectedObjects.addElement(this);
		// The floor computes the snapped position and writes it into p.
		floor.snapPoint(this, dx, dy, p);
		if (floorRegionListener != null) {
			floorRegionListener.pointMoved(pos, dx, dy, oldX, oldY);
		}
		updateSegmentGeometry();
		updateRepresentations();
		updateDimensioningLines();
	}

	public void moveSegment(int pos, double dx, double dy) {
		// Both segment ends are shifted by the same offset; example: (0,0) and (2,0) with dx 1, dy
		// 0.5 become (1,0.5) and (3,0.5).
		Vector2d vec[] = new Vector2d[2];
		segmentPoint.goTo(pos);
		Vector2d p = segmentPoint.getPoint();
		vec[0] = new Vector2d(p.x + dx, p.y + dy);
		nextPoint.set(segmentPoint);
		nextPoint.nextInSubpath();
		p = nextPoint.getPoint();
		vec[1] = new Vector2d(p.x + dx, p.y + dy);
		moveSegment(pos, vec);
	}

	public void moveSegment(int pos, Vector2d newPos[]) {
		segmentPoint.goTo(pos);
		prevPoint.set(segmentPoint);
		prevPoint.previousInSubpath();
		nextPoint.set(segmentPoint);
		nextPoint.nextInSubpath();
		// Refused when any of the three edges touching the two endpoints is fixed.
		if (fixedPoints[prevPoint.getPosition()] || fixedPoints[segmentPoint.getPosition()]
				|| fixedPoints[nextPoint.getPosition()]) return;

		Vector2d oldPoint1, oldPoint2;

		oldPoint1 = segmentPoint.getPoint();
		double oldX = oldPoint1.x;
		double oldY = oldPoint1.y;
		oldPoint1.set(newPos[0].x, newPos[0].y);
		floor.pointMoved(oldPoint1);
		if (floorRegionListener != null) {
			floorRegionListener.pointMoved(pos, newPos[0].x, newPos[0].y, oldX, oldY);
		}

		oldPoint2 = nextPoint.getPoint();
		oldX = oldPoint2.x;
		oldY = oldPoint2.y;
		oldPoint2.set(newPos[1].x, newPos[1].y);
		floor.pointMoved(oldPoint2);
		if (floorRegionListener != null) {
			floorRegionListener.pointMoved(nextPoint.getPosition(), newPos[1].x, newPos[1].y, oldX, oldY);
		}
		updateSegmentGeometry();
	}

	public void moveSegmentSnap(int pos, double dx, double dy) {
		Vector2d vec[] = new Vector2d[2];
		segmentPoint.goTo(pos);
		Vector2d p = segmentPoint.getPoint();
		vec[0] = new Vector2d(p.x + dx, p.y + dy);
		nextPoint.set(segmentPoint);
		nextPoint.nextInSubpath();
		p = nextPoint.getPoint();
		vec[1] = new Vector2d(p.x + dx, p.y + dy);
		moveSegmentSnap(pos, vec);
	}

	public void moveSegmentSnap(int pos, Vector2d newPos[]) {
		segmentPoint.goTo(pos);
		prevPoint.set(segmentPoint);
		prevPoint.previousInSubpath();
		nextPoint.set(segmentPoint);
		nextPoint.nextInSubpath();
		if (fixedPoints[prevPoint.getPosition()] || fixedPoints[segmentPoint.getPosition()]
				|| fixedPoints[nextPoint.getPosition()]) return;

		Vector2d oldPoint1, oldPoint2;

		oldPoint1 = segmentPoint.getPoint();
		Vector2d oldPoint = new Vector2d(oldPoint1);
		oldPoint2 = nextPoint.getPoint();
		Vector2d oldPoint2b = new Vector2d(oldPoint2);
		// The selected end is snapped and the other end is rebuilt from the snapped end plus the
		// difference of the two requested positions, so the segment moves rigidly with the snap.
		if (selectedPoint == 0) {
			floor.snapPoint(this, newPos[0].x, newPos[0].y, oldPoint1);
			oldPoint1 = segmentPoint.getPoint();
			oldPoint2.sub(oldPoint1, newPos[0]);
			oldPoint2.add(newPos[1]);
			floor.pointMoved(oldPoint2);
		}
		else {
			floor.snapPoint(this, newPos[1].x, newPos[1].y, oldPoint2);
			oldPoint2 = nextPoint.getPoint();
			oldPoint1.sub(oldPoint2, newPos[1]);
			oldPoint1.add(newPos[0]);
			floor.pointMoved(oldPoint1);
		}
		if (floorRegionListener != null) {
			floorRegionListener.pointMoved(pos, oldPoint1.x, oldPoint1.y, oldPoint.x, oldPoint.y);
			floorRegionListener.pointMoved(nextPoint.getPosition(), oldPoint2.x, oldPoint2.y, oldPoint2b.x,
					oldPoint2b.y);
		}
		updateSegmentGeometry();
	}

	public int getSelectedPoint() {
		return selectedPoint;
	}

	public void setSelectedSegment(int segment, int point) {
		selectedSegment = segment;
		selectedPoint = point;
		updateSegmentGeometry();
		updateRepresentations();
	}

	public final void updateSegmentGeometry() {
		// With selectedPoint 1 the cursor moves to the segment's end, so inEdge becomes the
		// segment itself and segmentWidth uses its length.
		segmentPoint.goTo(selectedSegment);
		if (selectedPoint == 1) segmentPoint.nextInSubpath();

		Vector2d posP1, posP2, posP3;
		posP2 = segmentPoint.getPoint();
		prevPoint.set(segmentPoint);
		prevPoint.previousInSubpath();
		posP1 = prevPoint.getPoint();
		nextPoint.set(segmentPoint);
		nextPoint.nextInSubpath();
		posP3 = nextPoint.getPoint();

		inEdge.set(posP2.x - posP1.x, posP2.y - posP1.y);
		outEdge.set(posP3.x - posP2.x, posP3.y - posP2.y);
		inEdgeLength = inEdge.getEuklidNorm();
		outEdgeLength = outEdge.getEuklidNorm();
		segmentWidth = selectedPoint == 1 ? inEdgeLength : outEdgeLength;

		// angle equals -acos(cos) for a non-negative sine, else +acos; example: outEdge (0,1)
		// gives -pi/2. A zero-length out edge leaves angle and segmentAngle unchanged.
		if (outEdgeLength != 0) {
			double cosAlpha = outEdge.x / outEdgeLength;
			double sinAlpha = outEdge.y / outEdgeLength;
			if (sinAlpha < 0) {
				angle = Math.acos(cosAlpha);
			}
			else {
				angle = -Math.acos(cosAlpha);
			}
			// A zero-length in edge keeps the previous segmentAngle.
			if (inEdgeLength == 0) return;

			double dotP = inEdge.x * outEdge.x + inEdge.y * outEdge.y;
			double length = inEdgeLength * outEdgeLength;
			double cosBeta = dotP / length;
			// Rounding can push the cosine just outside [-1,1], which would make acos return NaN.
			if (cosBeta > 1) {
				cosBeta = 1;
			}
			else if (cosBeta < -1) {
				cosBeta = -1;
			}
			// Example: in (1,0), out (0,1) gives cross -1 and segmentAngle -pi/2; a straight run
			// in (1,0), out (1,0) gives -pi.
			double crossP = inEdge.y * outEdge.x - inEdge.x * outEdge.y;
			if (crossP > 0) {
				segmentAngle = Math.PI - Math.acos(cosBeta);
			}
			else {
				segmentAngle = -Math.PI + Math.acos(cosBeta);
			}
		}
	}

	public double getAngle(boolean reference) {
		// true returns the edge direction; false returns segmentAngle moved into [0, 2pi), so the
		// straight run above reads pi.
		double a;
		if (reference) {
			a = angle;
		}
		else if ((a = segmentAngle) < 0) {
			a += 2 * Math.PI;
		}
		return a;
	}

	public ParquetModel getBoden() {
		return parquetModel;
	}

	public double getCutWidth() {
		return parquetModel.cutWidth;
	}

	public void setCutWidth(double cutWidth) {
		this.parquetModel.cutWidth = cutWidth;
	}

	public void clearParquet() {
		selectedBar = -1;
		barTexturesParameter.setForceRefresh(true);
		parquetModel.invalidate();
		update();
	}

	public void updateParquet() {
		// The cleared region is drawn at once; the installation runs afterwards through the room's
		// invoker.
		clearParquet();
		room.updateRepresentationsImmediately();

		// The installation itself runs later through the room's invoker.
		room.updateThread.invoke(parquetUpdater);
	}

	public void doUpdateParquet() {
		Vector removedEdges = new Vector();
		// removedEdges receives indices of outline edges that did not make it into the area.
		PolygonRegion area = PathUtilities.toArea(outline, removedEdges);
		MessageLog log = new MessageLog();
		if (area.isSelfIntersecting()) {
			log.addError(ApplicationConfig.getLocalizedString("FloorRegion.Self_Intersect_Error"));
		}

		// Check installation data.
		getMainPatterns();
		getFriezePatterns();
		// getMainPatterns and getFriezePatterns above resolve the pattern indices first, which
		// also picks the first main pattern when none is set; the installer then checks the data
		// and any error aborts here with a message.
		PatternInstaller.instance.install(floorInstallation, room.getPatternManager(), log,
				new DefaultMessageResources(ApplicationConfig.instance));
		if (log.getErrorMessages().size() > 0) {
			regionMessage(ApplicationConfig.getLocalizedString("FloorRegion.cannot_install"), log);
			return;
		}

		if (!parquetModel.accepts(floorInstallation)) {
			// Quit if configuration can not be processed.
			return;
		}
		// The element registry is created lazily on first install.
		if (ElementRegistry.getInstance() == null) {
			new ResourceBinder();
			ElementRegistry.setInstance(new ElementRegistry());
		}

		ElementRegistry.getInstance().hasReadyEntry(floorInstallation, parquetModel);

		parquetModel.installStatus = 0;
		ProgressMonitor monitor = room.createProgressMonitor();
		parquetModel.progressMonitor = monitor;
		boolean nichePoints[] = floor.getNichePoints(this);
		parquetModel.area = area;
		// Local copy that is shifted to the compacted edge numbering; the field is restored from
		// the model below.
		int referenceSegment = this.referenceSegment;
		double borders[] = new double[this.borders.length - removedEdges.size()];
		boolean nichePoints2[] = new boolean[this.borders.length - removedEdges.size()];
		int offset = 0;
		// offset is the number of removed edges before the reference, or up to and including it
		// when it was removed itself; for ascending removedEdges [1,4], reference 5 becomes 3 and
		// reference 4 becomes 2.
		if (referenceSegment != -1) {
			offset = removedEdges.size();
			for (int index = 0; index < removedEdges.size(); ++index) {
				int removed = ((Integer) removedEdges.elementAt(index)).intValue();
				if (removed >= referenceSegment) {
					offset = removed == referenceSegment ? index + 1 : index;
					break;
				}
			}

			referenceSegment -= offset;
		}
		// Borders and niche flags of removed edges are skipped so both arrays match the area's
		// edges.
		for (int i = 0, j = 0; i < this.borders.length; ++i) {
			if (removedEdges.contains(new Integer(i))) {
				continue;
			}
			borders[j] = this.borders[i];
			nichePoints2[j] = nichePoints[i];
			++j;
		}
		parquetModel.borders = borders;
		parquetModel.setReferenceSegment(referenceSegment);
		// The reference angle is passed through the first primary item, which the installer check
		// above requires to exist.
		floorInstallation.getPrimaryItem(0).weight = referenceAngle;
		parquetModel.nichePoints = nichePoints2;
		// Without a frieze pattern the frieze width is forced to zero.
		if (getPattern(1) != null) {
			parquetModel.setFriezeWidth(friezeWidth);
			ParquetModel.setFriezeWidthStrict(friezeWidthStrict);
		}
		else {
			parquetModel.setFriezeWidth(0.0);
		}
		parquetModel.automaticAlignment = automaticAlignment;
		parquetModel.applyStartPoint(startPoint, false);
		parquetModel.setLightmap(floor.getLightmap());
		int error = parquetModel.getInstallError();
		if (error != 0) {
			log.addWarning(ApplicationConfig.getLocalizedString("Parquet." + ParquetModel.errorKey(error)));
		}
		if (log.size() > 0) {
			regionMessage(ApplicationConfig.getLocalizedString("FloorRegion.error_during_install"), log);
		}
		// In automatic mode the model's chosen start point is remembered so a later switch to
		// manual mode starts there.
		if (startPoint == null) {
			lastStartPoint = parquetModel.startPoint;
		}
		// Adds the offset back to map the model's reference edge to this outline's numbering.
		this.referenceSegment = parquetModel.getReferenceSegment() + offset;
		selectedBar = -1;
		barTexturesParameter.setForceRefresh(true);
		setBoldFlag(true);

		// Iterates a copy because failing bars are removed from bars inside the loop.
		Vector oldBars = new Vector(bars);
		Enumeration iter = oldBars.elements();
		while (iter.hasMoreElements()) {
			Bar bar = (Bar) iter.nextElement();
			boolean success = false;

			PatternRegion region = parquetModel.getPatternRegion(bar.getIndex());
			if (region != null && region.polygon != null) {
				PolygonShape polygon = new PolygonShape();
				polygon.setCoordinates(region.polygon[0], region.polygon[1]);
				DoubleRectangle area2 = polygon.getBounds();
				// A user bar survives only if its layout region still exists with the same type
				// flags, overlapping bounds, and a label listed among the bar's alternative item
				// numbers.
				if (region.flags == bar.getType() && bar.getBarBounds().intersects(area2.x, area2.y, area2.width,
						area2.height)) {
					Vector textures = new Vector();
					getBarTextureChoices(bar, textures);
					if (textures.contains(region.label)) {
						success = updateBar(bar, false);
					}
				}
			}
			if (!success) remove(bar);
		}

		update();

		if (monitor != null) {
			monitor.done();
		}

		// Forces a collection and prints used, free and total heap in whole megabytes to standard
		// output.
		System.gc();
		double free = Runtime.getRuntime().freeMemory();
		double total = Runtime.getRuntime().totalMemory();
		double used = total - free;
		System.out.println("[" + (new Double(used / (1024 * 1024))).intValue() + " MB used, "
				+ (new Double(free / (1024 * 1024))).intValue() + " MB Free Memory, "
				+ (new Double(total / (1024 * 1024))).intValue() + " MB Total Memory]");
	}

	public void setShowRegionMessages(boolean show) {
		showRegionMessages = show;
	}

	public void regionMessage(final String text, final MessageLog messageLog) {
		// Blocks the calling thread until the event-dispatch thread has selected this region and
		// shown the message; closed and notifyAll under the runnable's monitor end the wait loop.
		if (!showRegionMessages) return;

		class RegionMessage implements Runnable {
			FloorRegion floorRegion = FloorRegion.this;
			String message = text;
			MessageLog log = messageLog;
			boolean closed = false;

			public void run() {
				synchronized (this) {
					room.setSelectedObjects(floorRegion, true);
					if (log != null) {
						room.showMessages(message, log);
					}
					else {
						room.showMessage(message);
					}
					closed = true;
					notifyAll();
				}
			}
		}
		RegionMessage run = new RegionMessage();

		EventQueue.invokeLater(run);

		// The loop re-checks closed, so spurious wakeups keep waiting; an interrupt restores the
		// thread's flag and returns before the message is shown.
		synchronized (run) {
			try {
				while (!run.closed) {
					run.wait();
				}
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean updateBar(Bar bar, boolean replaceExisting) {
		// Resolves bar item number to product, product to texture property, property to texture;
		// any missing step returns false.
		String textureNumber = null;
		Product2 product = installationCatalog.catalogManager.getProductTree()
				.getItem(new Identifier(bar.getItemnumber()));
		if (product != null) {
			textureNumber = (String) product.getProperty("texture");
		}

		TextureDatabase database = TextureDatabase.getInstance();
		Texture texture = null;
		if (textureNumber != null) {
			texture = database.getTexture(textureNumber);
		}

		if (texture == null) return false;
		AlignableItem item = new AlignableItem(product, texture, database);
		// With no layout yet the item is not applied, but the method still returns true.
		if (parquetModel.patternRegions != null) {
			parquetModel.setBarItem(bar.getIndex(), item, null, replaceExisting);
		}

		return true;
	}

	public final ArrayList getPatternChoices(int type) {
		ListModel list = room.getPatterns();
		ArrayList patterns = new ArrayList(list.getSize());
		// Type 0 gets a placeholder only when the room has no patterns; type 1 always starts with
		// a "no frieze" entry, which is why frieze choices are offset by one.
		if (type == 0 && list.getSize() == 0) {
			patterns.add(new KeyValuePair(null, localize("NoConfiguration")));
		}
		else if (type == 1) {
			patterns.add(new KeyValuePair(null, localize("NoFriezeConfiguration")));
		}
		for (int i = 0; i < list.getSize(); ++i) {
			patterns.add(list.getElementAt(i));
		}
		return patterns;
	}

	public Appearance2 getPattern(int type) {
		ArrayList items;
		// Type 0 reads the primary items and type 1 the secondary items, each time the first
		// Settings' pattern; any other type or an empty list gives null.
		if (type == 0) {
			items = floorInstallation.primaryItems;
		}
		else if (type == 1) {
			items = floorInstallation.secondaryItems;
		}
		else
			return null;

		if (items.size() == 0) return null;
		return ((Settings) items.get(0)).primary;
	}

	public void setPattern(int type, Appearance2 pattern) {
		// A Settings entry is created only when a non-null pattern is given; setting null with no
		// entry does nothing.
		Settings settings = null;
		if (type == 0) {
			if (floorInstallation.getPrimaryCount() > 0) {
				settings = floorInstallation.getPrimaryItem(0);
			}
			else if (pattern != null) {
				settings = new Settings();
				floorInstallation.addPrimaryItem(settings);
			}
		}
		else if (type == 1) {
			if (floorInstallation.getSecondaryCount() > 0) {
				settings = floorInstallation.getSecondaryItem(0);
			}
			else if (pattern != null) {
				settings = new Settings();
				floorInstallation.addSecondaryItem(settings);
			}
		}
		if (settings != null) {
			settings.primary = pattern;
		}
	}

	public final int indexOfPattern(Appearance2 pattern) {
		ListModel list = room.getPatterns();
		// Matches by identity first, then by isSamePattern; -1 when nothing matches.
		for (int i = 0; i < list.getSize(); ++i) {
			if (list.getElementAt(i) == pattern || isSamePattern((Appearance2) list.getElementAt(i), pattern)) return i;
		}
		return -1;
	}

	/** A loaded pattern is a new instance: it is the list's one with the same definition and item keys. */
	private static boolean isSamePattern(Appearance2 a, Appearance2 b) {
		// Items match when both are the same object or both are non-null with equal keys.
		if (a.pattern != b.pattern || a.getItemCount() != b.getItemCount()) return false;
		for (int i = 0; i < a.getItemCount(); ++i) {
			if (a.getItem(i) != b.getItem(i) && (a.getItem(i) == null || b.getItem(i) == null
					|| !a.getItem(i).getKey().equals(b.getItem(i).getKey()))) return false;
		}
		return true;
	}

	public static Vector getBarTextureChoices(Bar bar, Vector itemnumbers) {
		// Fills itemnumbers in the same order as the returned label entries, so an index into one
		// addresses the other; textures in the entries may be null.
		Vector choices = new Vector();
		Product2 product = installationCatalog.catalogManager.getProductTree()
				.getItem(new Identifier(bar.getItemnumber()));
		if (product != null) {
			TextureDatabase database = TextureDatabase.getInstance();
			String barFormString = (String) product.getProperty("barForm");
			int barForm = 0;
			if (barFormString != null) {
				// A non-numeric barForm property throws NumberFormatException.
				barForm = Integer.valueOf(barFormString).intValue();
			}
			if (barForm == 1) {
				// Only the bar's own texture is offered.
				Texture texture = null;
				String textureID;
				if ((textureID = (String) product.getProperty("texture")) != null) {
					texture = database.getTexture(textureID);
				}
				String des = product.getLabel(0);
				itemnumbers.addElement(product.getIdentifier().value);
				choices.addElement(new KeyValuePair(texture, des));
				return choices;
			}
			// Bit 0 of the bar type selects paired alternatives.
			boolean pair = (bar.getType() & 1) > 0;
			List list = installationCatalog.getAlternatives(product, pair);

			for (int i = 0; i < list.size(); ++i) {
				Product2 pro = (Product2) list.get(i);
				Texture texture = null;
				String textureID;
				if ((textureID = (String) pro.getProperty("texture")) != null) {
					texture = database.getTexture(textureID);
				}
				String des = pro.getLabel(0);
				itemnumbers.addElement(pro.getIdentifier().value);
				choices.addElement(new KeyValuePair(texture, des));
			}
		}
		return choices;
	}

	public void copyParameters(FloorRegion parquet) {
		// Copies the given region's installation settings into this region's installation.
		parquet.floorInstallation.copyTo(floorInstallation, false);
	}

	public void update() {
		// Sets both refresh flags, then redraws and updates dimension lines.
		needsRefresh = true;
		forceUpdate = true;
		updateRepresentations();
		updateDimensioningLines();
	}

	public void setReferenceSegment(int referenceSegment) {
		// Setting the current value again does nothing.
		if (referenceSegment != this.referenceSegment) {
			this.referenceSegment = referenceSegment;
			setBoldFlag(false);
			updateRepresentations();
		}
	}

	public int getReferenceSegment() {
		return referenceSegment;
	}

	public Vector2d getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(double sx, double sy) {
		// Ignored while no manual start point exists.
		if (startPoint != null) {
			startPoint.set(sx, sy);
			setBoldFlag(false);
			updateRepresentations();
		}
	}

	public int getSelectedBar() {
		return selectedBar;
	}

	public void setSelectedBar(int selectedBar) {
		this.selectedBar = selectedBar;
		barTexturesParameter.setForceRefresh(true);

		Log.debug("the curently selected bar is: " + selectedBar);
		updateRepresentations();
	}

	public final void setBoldFlag(boolean flag) {
		// Stores null when the flag is true and a new marker object when false; layout-changing
		// setters pass false and a completed install passes true.
		parquetParameter.putValue("bold", flag ? null : new Object());
	}

	/////////// parameters ///////////////
	public void functionalLevelChanged() {
		String parameterLevel;
		// Only the two listed levels are accepted; any other value throws, and a missing property
		// means all parameters.
		if ((parameterLevel = ApplicationConfig.getProperty("FloorRegion.functionalLevel")) != null) {
			if (!(parameterLevel.equalsIgnoreCase("AllParameters") || parameterLevel
					.equalsIgnoreCase("BeginnerParameters"))) {
				throw new RuntimeException("FloorRegion: unkown level '" + parameterLevel
						+ "'for property FloorRegion.functionalLevel");
			}
		}
		else {
			parameterLevel = "AllParameters";
		}
		parameters = loadParameters(parameterTable, parameterLevel);
	}

	public void writeChildren(XMLWriter out) throws IOException {
		Iterator iterator = bars.iterator();
		while (iterator.hasNext()) {
			Bar bar = (Bar) iterator.next();
			bar.writeXML(out);
		}
		for (int i = 0; i < edgeAccessories.length; ++i) {
			ArrayList a = edgeAccessories[i];
			if (a != null) {
				for (int j = 0; j < a.size(); ++j) {
					Part part = (Part) a.get(j);
					// Each part's edge is refreshed from its slot before writing, since outline
					// edits may have moved it.
					part.setEdge(i);
					part.writeXML(out);
				}
			}
		}
	}

	public void writeAttributes(XMLWriter out) throws IOException {
		super.writeAttributes(out);
		// Lists are written comma-and-space separated in edge order.
		if (referenceSegment != -1) {
			out.writeAttribute("reference", Integer.toString(referenceSegment));
		}
		out.writeAttribute("referenceAngle", Double.toString(referenceAngle));
		out.writeAttribute("automaticAlignment", automaticAlignment ? "true" : "false");
		if (startPoint != null) {
			out.writeAttribute("startx", Double.toString(startPoint.x));
			out.writeAttribute("starty", Double.toString(startPoint.y));
		}
		out.writeAttribute("friezeWidth", Double.toString(friezeWidth));
		out.writeAttribute("friezeWidthStrict", friezeWidthStrict ? "true" : "false");
		out.writeAttribute("path", outline.toString());
		StringBuffer buffer = null;
		for (int i = 0; i < fixedPoints.length; ++i) {
			if (buffer == null) {
				buffer = new StringBuffer();
			}
			else {
				buffer.append(", ");
			}
			buffer.append(fixedPoints[i]);
		}
		out.writeAttribute("fixed", buffer.toString());

		buffer = null;
		for (int i = 0; i < borders.length; ++i) {
			if (buffer == null) {
				buffer = new StringBuffer();
			}
			else {
				buffer.append(", ");
			}
			buffer.append(borders[i]);
		}
		out.writeAttribute("borders", buffer.toString());

		buffer = null;
		// Only the first part of each edge goes into this attribute, with "null" for empty edges;
		// the rest are written as child elements by writeChildren.
		for (int i = 0; i < edgeAccessories.length; ++i) {
			if (buffer == null) {
				buffer = new StringBuffer();
			}
			else {
				buffer.append(", ");
			}
			ArrayList list = edgeAccessories[i];
			if (list != null) {
				buffer.append(((Part) list.get(0)).getIdentifier());
			}
			else {
				buffer.append((String) null);
			}
		}
		out.writeAttribute("accessories", buffer.toString());
	}

	public boolean parseChildren(Object child, String name) {
		if (child instanceof Bar) {
			add((Bar) child);
		}
		else if (child instanceof Part) {
			Part part = (Part) child;
			// Parts already added from the accessories attribute are skipped, so the first part of
			// each edge is not doubled.
			if (getAccessory(part.getEdge(), part.getIdentifier()) == null) {
				addPart(part.getEdge(), part);
			}
		}
		return super.parseChildren(child, name);
	}

	public boolean parseAttributes(Hashtable attributes) {
		String p;
		// Unparseable numbers throw NumberFormatException.
		if ((p = (String) attributes.get("reference")) != null) {
			referenceSegment = Integer.valueOf(p).intValue();
		}
		if ((p = (String) attributes.get("referenceAngle")) != null) {
			referenceAngle = Double.valueOf(p).doubleValue();
		}
		if ((p = (String) attributes.get("automaticAlignment")) != null) {
			automaticAlignment = Boolean.valueOf(p).booleanValue();
		}
		if ((p = (String) attributes.get("startx")) != null) {
			if (lastStartPoint == null) lastStartPoint = new Vector2d();
			lastStartPoint.x = Double.valueOf(p).doubleValue();
		}
		if ((p = (String) attributes.get("starty")) != null) {
			if (lastStartPoint == null) lastStartPoint = new Vector2d();
			lastStartPoint.y = Double.valueOf(p).doubleValue();
		}
		// A stored start point turns manual mode on, which copies it into startPoint and switches
		// automatic alignment off even if the attribute said true.
		if (lastStartPoint != null) {
			setManualStartPoint(true);
		}
		if ((p = (String) attributes.get("friezeWidth")) != null) {
			friezeWidth = Double.valueOf(p).doubleValue();
		}
		if ((p = (String) attributes.get("friezeWidthStrict")) != null) {
			friezeWidthStrict = Boolean.valueOf(p).booleanValue();
		}

		boolean rebuild = false;
		// The path must be applied before fixed and borders, because set rebuilds those arrays
		// with defaults; a path that fails to parse is logged and ignored.
		if ((p = (String) attributes.get("path")) != null) {
			Path path = null;
			try {
				path = PathProducer.createPath(p);
			}
			catch (ParseException e) {
				Log.d(e);
			}
			catch (IOException e) {
				Log.d(e);
			}

			if (path != null) {
				set(path);
			}
		}
		// Legacy point list: the accessory array is sized to it and the outline is rebuilt after
		// the remaining attributes are read.
		if ((p = (String) attributes.get("points")) != null) {
			points = constructPointListV(p);
			edgeAccessories = new ArrayList[points.size()];
			rebuild = true;
			Log.log("FloorRegion: converting from old xml format");
		}
		if ((p = (String) attributes.get("fixed")) != null) {
			fixedPoints = constructBooleanList(p);
		}
		if ((p = (String) attributes.get("borders")) != null) {
			borders = constructList(p);
		}
		if ((p = (String) attributes.get("accessories")) != null) {
			String list[] = constructStringList(p);
			for (int i = 0; i < list.length; ++i) {
				if (list[i] != null) {
					addAccessory(i, list[i]);
				}
			}
		}
		if (rebuild) {
			rebuildFromPoints(points);
		}

		return super.parseAttributes(attributes);
	}

	public Vector constructPointListV(String str) {
		Vector2d point = null;
		Vector2d oldPoint = null;
		boolean skip = false;
		Vector list = new Vector();
		// Reads x,y pairs and reuses one Vector2d object when a contour returns to its start, so
		// rebuildFromPoints can find contour ends by identity; example: P0 A B P0 H0 H1 H2 H0
		// shares P0 at 0 and 3 and H0 at 4 and 7.
		StringTokenizer parser = new StringTokenizer(str, " ,", false);
		while (parser.hasMoreTokens()) {
			try {
				double x = Double.valueOf(parser.nextToken()).doubleValue();
				// A trailing lone coordinate makes this nextToken throw NoSuchElementException,
				// which drops it.
				double y = Double.valueOf(parser.nextToken()).doubleValue();
				Vector2d vec = new Vector2d(x, y);
				if (oldPoint != null && oldPoint.x == vec.x && oldPoint.y == vec.y) {
					vec = oldPoint;
					oldPoint = null;
				}
				if (skip) {
					oldPoint = vec;
					skip = false;
				}
				if (point == null) {
					point = vec;
				}
				else if (point.x == vec.x && point.y == vec.y) {
					vec = point;
					oldPoint = null;
					skip = true;
				}
				list.addElement(vec);
			}
			catch (NoSuchElementException e) {
			}
		}
		return list;
	}

	public final void rebuildFromPoints(Vector points) {
		// Splits the list into closed subpaths at points identical to each contour's start and
		// records repeated points as deleted; for P0 A B P0 H0 H1 H2 H0 the contours are P0 A B
		// and H0 H1 H2, and indices 3 and 7 are deleted.
		ArrayList deleted = new ArrayList();
		outline.reset();
		int nr = points.size();
		boolean first = false;
		int i = 0;
		while (i < nr) {
			if (first) {
				deleted.add(new Integer(i));
				++i;
			}
			Vector2d vec = (Vector2d) points.elementAt(i++);
			Vector2d startPoint = vec;
			outline.moveTo(new Vector2d(vec.x, vec.y));
			while (i < nr) {
				vec = (Vector2d) points.elementAt(i);
				if (vec == startPoint) {
					if (first) {
						deleted.add(new Integer(i));
						++i;
					}
					break;
				}
				outline.lineTo(new Vector2d(vec.x, vec.y));
				++i;
			}
			outline.closePath();
			if (!first) {
				first = true;
			}
		}
		// Per-edge arrays drop the deleted entries and the reference edge is shifted as in
		// doUpdateParquet; all three arrays must have the old point count.
		if (deleted.size() > 0) {
			double borders[] = new double[this.borders.length - deleted.size()];
			boolean fixedPoints[] = new boolean[this.fixedPoints.length - deleted.size()];
			ArrayList edgeAccessories[] = new ArrayList[this.edgeAccessories.length - deleted.size()];
			int offset = 0;
			if (referenceSegment != -1) {
				offset = deleted.size();
				for (int i1 = 0; i1 < deleted.size(); ++i1) {
					int removed = ((Integer) deleted.get(i1)).intValue();
					if (removed >= referenceSegment) {
						offset = removed == referenceSegment ? i1 + 1 : i1;
						break;
					}
				}

				referenceSegment -= offset;
			}
			for (int j = 0, k = 0; j < this.borders.length; ++j) {
				if (deleted.contains(new Integer(j))) {
					continue;
				}
				borders[k] = this.borders[j];
				fixedPoints[k] = this.fixedPoints[j];
				edgeAccessories[k] = this.edgeAccessories[j];
				++k;
			}
			this.borders = borders;
			this.fixedPoints = fixedPoints;
			this.edgeAccessories = edgeAccessories;
		}

		// Clearing points first makes set skip unregistering, and set then rebuilds points from
		// the new outline.
		this.points.clear();
		set(outline);
	}

	public boolean[] constructBooleanList(String str) {
		Vector list = new Vector();
		// Boolean.valueOf turns any token other than a case-insensitive "true" into false.
		StringTokenizer parser = new StringTokenizer(str, " ,", false);
		while (parser.hasMoreTokens()) {
			try {
				list.addElement(Boolean.valueOf(parser.nextToken()));
			}
			catch (NoSuchElementException e) {
			}
		}
		boolean array[] = new boolean[list.size()];
		for (int i = 0; i < array.length; ++i) {
			array[i] = ((Boolean) list.elementAt(i)).booleanValue();
		}
		return array;
	}

	public double[] constructList(String str) {
		Vector list = new Vector();
		StringTokenizer parser = new StringTokenizer(str, " ,", false);
		while (parser.hasMoreTokens()) {
			try {
				// A token that is not a number throws NumberFormatException out of this method.
				list.addElement(Double.valueOf(parser.nextToken()));
			}
			catch (NoSuchElementException e) {
			}
		}
		double array[] = new double[list.size()];
		for (int i = 0; i < array.length; ++i) {
			array[i] = ((Double) list.elementAt(i)).doubleValue();
		}
		return array;
	}

	public String[] constructStringList(String str) {
		Vector list = new Vector();
		StringTokenizer parser = new StringTokenizer(str, " ,", false);
		while (parser.hasMoreTokens()) {
			try {
				list.addElement(parser.nextToken());
			}
			catch (NoSuchElementException e) {
			}
		}
		String array[] = new String[list.size()];
		for (int i = 0; i < array.length; ++i) {
			String value = (String) list.elementAt(i);
			// The literal "null" written by writeAttributes becomes a null entry.
			if (value.equals("null")) {
				value = null;
			}
			array[i] = value;
		}
		return array;
	}

	public void resolveIDs() {
		Appearance2 friezePattern;
		// Enables the frieze-related parameters when a frieze pattern is present; it does not
		// disable them otherwise.
		if ((friezePattern = getPattern(1)) != null) {
			cornerJointsParameter.setEnabled(true);
			friezeWidthParameter.setEnabled(true);
			friezeWidthStrictParameter.setEnabled(true);
		}
	}

	public ArrayList getMainPatterns() {
		// Refreshes mainPatternIndex from the current pattern; when none matches, choice 0
		// installs the room's first pattern, or clears it if the room has none.
		ArrayList patterns = getPatternChoices(0);
		Appearance2 pattern = getPattern(0);
		if (pattern == null) {
			mainPatternIndex = -1;
		}
		else {
			mainPatternIndex = indexOfPattern(pattern);
		}
		if (mainPatternIndex == -1) setMainPatternsChoice(0);

		return patterns;
	}

	public int getMainPatternsChoice() {
		return mainPatternIndex;
	}

	public void setMainPatternsChoice(int index) {
		boolean change = false;
		if (this.mainPatternIndex != index) change = true;
		this.mainPatternIndex = index;
		if (index >= 0 && index < room.getPatterns().getSize()) {
			setPattern(0, (Appearance2) room.getPatterns().getElementAt(index));
		}
		else {
			setPattern(0, null);
		}

		if (change) {
			setBoldFlag(false);
			updateRepresentations();
		}
	}

	public ArrayList getFriezePatterns() {
		ArrayList patterns = getPatternChoices(1);
		Appearance2 pattern = getPattern(1);
		if (pattern == null) {
			friezePatternIndex = -1;
		}
		else {
			friezePatternIndex = indexOfPattern(pattern);
		}
		if (friezePatternIndex == -1) setFriezePatternsChoice(0);

		return patterns;
	}

	public int getFriezePatternsChoice() {
		// Shifted by one for the leading "no frieze" entry.
		return friezePatternIndex + 1;
	}

	public void setFriezePatternsChoice(int index) {
		// Example: choice 0 becomes -1 and clears the frieze; choice 3 selects room pattern 2.
		--index;
		boolean change = false;
		if (this.friezePatternIndex != index) change = true;
		this.friezePatternIndex = index;
		if (index >= 0 && index < room.getPatterns().getSize()) {
			setPattern(1, (Appearance2) room.getPatterns().getElementAt(index));
		}
		else {
			setPattern(1, null);
		}

		// Frieze parameters are enabled exactly when a frieze index is chosen, and toggling them
		// counts as a change.
		boolean flag = index >= 0;
		if (friezeWidthParameter.isEnabled() != flag) {
			friezeWidthParameter.setEnabled(flag);
			friezeWidthStrictParameter.setEnabled(flag);
			cornerJointsParameter.setEnabled(flag);
			change = true;
		}

		if (change) {
			setBoldFlag(false);
			updateRepresentations();
		}
	}

	/**
	 * Cached choice lists for the selected bar: barTextureItems holds item numbers parallel to
	 * barTextureList, and currentBar is the bar they were built for.
	 */
	private Vector barTextureList;
	private Vector barTextureItems = new Vector();
	private Bar currentBar;
	private int barTextureChoice = 0;

	public Vector getBarTextures() {
		// Returns an empty list when no bar is selected or no layout exists, leaving the choice at
		// -1 and currentBar null.
		barTextureChoice = -1;
		Bar oldBar = currentBar;
		currentBar = null;
		if (selectedBar == -1 || parquetModel.patternRegions == null) {
			barTextureList = new Vector();
			return barTextureList;
		}

		PatternRegion region = parquetModel.getPatternRegion(selectedBar);
		String num = new String(region.label);
		Iterator iter = bars.iterator();
		while (iter.hasNext()) {
			Bar bar = (Bar) iter.next();
			if (bar.getIndex() == selectedBar) {
				currentBar = bar;
				break;
			}
		}
		if (currentBar == null) {
			PolygonShape polygon = new PolygonShape();
			polygon.setCoordinates(region.polygon[0], region.polygon[1]);
			currentBar = new Bar(selectedBar, num, region.flags, polygon.getBounds());
		}
		String iNumber = currentBar.getItemnumber();

		// Choices are rebuilt only when the bar's type or item number differs from the previous
		// call's bar.
		if (oldBar == null || oldBar.getType() != currentBar.getType()
				|| !Utilities.equals(iNumber, oldBar.getItemnumber())) {
			barTextureItems.removeAllElements();
			barTextureList = getBarTextureChoices(currentBar, barTextureItems);
		}

		// -1 when the bar's item number is not among the alternatives.
		barTextureChoice = barTextureItems.indexOf(iNumber);
		return barTextureList;
	}

	public int getBarTexturesChoice() {
		return barTextureChoice;
	}

	public int isSelectedBarExchangeable(String iNumber) {
		// Looks up the item number in the cached list and also stores it as the current choice.
		barTextureChoice = barTextureItems.indexOf(iNumber);
		return barTextureChoice;
	}

	public void setBarTexturesChoice(int choice) {
		// Choices equal to the current one or beyond the list are ignored, as is a call before
		// getBarTextures has set currentBar.
		if (barTextureChoice != choice && choice < barTextureItems.size()) {
			if (currentBar != null) {
				String number = (String) barTextureItems.elementAt(choice);
				Product2 product = null;
				UndoHistory history = getRoom().getUndoManager();
				// The undo edit is posted before the item number changes.
				if (history.getUpdateLevel() > 0) {
					history.postEdit(new FloorRegionExchangeElementUndoableEdit(this, currentBar, number));
				}
				currentBar.setItemnumber((String) barTextureItems.elementAt(choice));
				if (!bars.contains(currentBar)) add(currentBar);
				barTextureChoice = choice;
				// The texture is applied later on the event-dispatch thread via barTextureUpdater.
				EventQueue.invokeLater(barTextureUpdater);
			}
		}
	}

	public Runnable barTextureUpdater = new Runnable() {
		public void run() {
			updateBarTexture();
		}
	};

	public final void updateBarTexture() {
		// A bar whose texture cannot be resolved is dropped from bars.
		if (!updateBar(currentBar, false)) remove(currentBar);
		needsRefresh = true;
		updateRepresentations();
	}

	public Vector getCornerJoints() {
		return cornerJoints;
	}

	public int getCornerJointsChoice() {
		// The corner joint choice is stored as the installation's flags value.
		return floorInstallation.flags;
	}

	public void setCornerJointsChoice(int choice) {
		floorInstallation.flags = choice;
	}

	/** published */
	public UnitValue getFriezeWidth() {
		// The same UnitValue instance is refilled on every call, so a held result changes with the
		// next call.
		LengthUnits.getUnitTable().setValue(new BigDecimal(friezeWidth), friezeWidthValue);
		return friezeWidthValue;
	}

	public void setFriezeWidth(UnitValue uv) {
		double width = LengthUnits.getUnitTable().toBigDecimal(uv).doubleValue();
		// Negative or unchanged widths are ignored.
		if (width < 0) return;
		if (friezeWidth == width) return;
		friezeWidth = width;
		setBoldFlag(false);
		updateRepresentations();
	}

	public boolean getFriezeWidthStrict() {
		return friezeWidthStrict;
	}

	public void setFriezeWidthStrict(boolean strict) {
		friezeWidthStrict = strict;
		setBoldFlag(false);
		updateRepresentations();
	}

	/**
	 * @return Returns the automaticAlignment.
	 */
	public boolean getAutomaticAlignment() {
		return automaticAlignment;
	}

	/**
	 * @param automaticAlignment
	 *            The automaticAlignment to set.
	 */
	public void setAutomaticAlignment(boolean automaticAlignment) {
		this.automaticAlignment = automaticAlignment;
		// Turning automatic alignment on drops a manual start point (whose setter redraws);
		// setManualStartPoint(true) in turn switches it off, so the two modes exclude each other.
		if (automaticAlignment && getManualStartPoint()) {
			setManualStartPoint(false);
		}
		else {
			setBoldFlag(false);
			updateRepresentations();
		}
	}

	public boolean getManualStartPoint() {
		if (startPoint != null) {
			return true;
		}
		return false;
	}

	public void setManualStartPoint(boolean flag) {
		if (flag) {
			Vector2d point;
			// Starts from the remembered start point, or from the reference segment's first point.
			if (lastStartPoint != null) {
				point = lastStartPoint;
			}
			else {
				segmentPoint.goTo(referenceSegment);
				point = segmentPoint.getPoint();
			}
			// A copy is taken so editing startPoint moves neither lastStartPoint nor an outline
			// vertex.
			startPoint = new Vector2d(point.x, point.y);
			if (getAutomaticAlignment()) {
				setAutomaticAlignment(false);
			}
		}
		else {
			startPoint = null;
		}
		startPointXParameter.setEnabled(flag);
		startPointYParameter.setEnabled(flag);
		setBoldFlag(false);
		updateRepresentations();
	}

	/** published */
	public UnitValue getStartPointX() {
		double x = 0;
		if (startPoint != null) {
			// Shown relative to the room origin; 0 when no manual start point exists.
			x = startPoint.x - room.getOriginX();
		}
		LengthUnits.getUnitTable().setValue(new BigDecimal(x), startPointXValue);
		return startPointXValue;
	}

	public void setStartPointX(UnitValue uv) {
		double x = LengthUnits.getUnitTable().toBigDecimal(uv).doubleValue();

		if (startPoint != null) {
			if (startPoint.x == room.getOriginX() + x) return;
			startPoint.x = room.getOriginX() + x;
			setBoldFlag(false);
			updateRepresentations();
		}
	}

	public UnitValue getStartPointY() {
		double y = 0;
		if (startPoint != null) {
			// The y axis is shown inverted; example: origin y 5 and start y 3 show 2, and setting
			// 2 stores 5 - 2 = 3 again.
			y = -(startPoint.y - room.getOriginY());
		}
		LengthUnits.getUnitTable().setValue(new BigDecimal(y), startPointYValue);
		return startPointYValue;
	}

	public void setStartPointY(UnitValue uv) {
		double y = LengthUnits.getUnitTable().toBigDecimal(uv).doubleValue();
		y = -y;
		if (startPoint != null) {
			if (startPoint.y == room.getOriginY() + y) return;
			startPoint.y = room.getOriginY() + y;
			setBoldFlag(false);
			updateRepresentations();
		}
	}

	/** published */
	public UnitValue getReferenceAngle() {
		// Stored in radians and shown in degrees within [0,360); example: -pi/2 shows 270.
		double angle = referenceAngle * 180.0 / Math.PI;
		if (angle < 0) angle += 360.0;
		AngleUnit.getUnitTable().setValue(new BigDecimal(angle), referenceAngleValue);
		return referenceAngleValue;
	}

	public void setReferenceAngle(UnitValue uv) {
		double angle = AngleUnit.getUnitTable().toBigDecimal(uv).doubleValue();
		// The entered degrees are stored converted, not normalized, so 270 is kept as 3pi/2.
		angle *= Math.PI / 180.0;
		if (referenceAngle == angle) {
			return;
		}
		referenceAngle = angle;
		setBoldFlag(false);
		updateRepresentations();
	}

	/** published */
	public void getParquet() {
	}

	/** published */
	public void setParquet() {
		// A region that cannot be trimmed to the floor is removed from the room; otherwise
		// overlaps are resolved before the layout is recomputed.
		if (trimToFloor()) {
			floor.handleOverlapps(this);
			floor.handleOverlappingWalls(this);
			updateParquet();
		}
		else {
			room.removeObject(this);
		}
	}

	public String[] getSegments() {
		String list[] = new String[points.size()];
		for (int i = 0; i < list.length; ++i) {
			// Segment labels are 1-based; four points give "1" to "4".
			list[i] = i + 1 + "";
		}
		return list;
	}

	public int getSegmentsChoice() {
		return selectedSegment;
	}

	public void setSegmentsChoice(int choice) {
		// Out-of-range choices are ignored, and the current end selection is kept.
		if (choice < points.size()) {
			setSelectedSegment(choice, selectedPoint);
		}
	}

	/** published */
	public UnitValue getSegmentX() {
		segmentPoint.goTo(selectedSegment);
		// Reads the selected end of the segment, relative to the room origin.
		if (selectedPoint == 1) segmentPoint.nextInSubpath();
		double x = segmentPoint.getPoint().x - room.getOriginX();
		LengthUnits.getUnitTable().setValue(new BigDecimal(x), segmentXValue);
		return segmentXValue;
	}

	public void setSegmentX(UnitValue uv) {
		double x = LengthUnits.getUnitTable().toBigDecimal(uv).doubleValue();
		segmentPoint.goTo(selectedSegment);
		if (selectedPoint == 1) segmentPoint.nextInSubpath();
		Vector2d p = segmentPoint.getPoint();
		x += room.getOriginX();
		// Goes through movePoint, so fixed points stay where they are.
		movePoint(segmentPoint.getPosition(), x, p.y);
	}

	/** published */
	public UnitValue getSegmentY() {
		segmentPoint.goTo(selectedSegment);
		if (selectedPoint == 1) segmentPoint.nextInSubpath();
		double y = segmentPoint.getPoint().y - room.getOriginY();
		y = -y; // invert the axis
		LengthUnits.getUnitTable().setValue(new BigDecimal(y), segmentYValue);
		return segmentYValue;
	}

	public void setSegmentY(UnitValue uv) {
		double y = LengthUnits.getUnitTable().toBigDecimal(uv).doubleValue();
		y = -y;
		segmentPoint.goTo(selectedSegment);
		if (selectedPoint == 1) segmentPoint.nextInSubpath();
		Vector2d p = segmentPoint.getPoint();
		y += room.getOriginY();
		movePoint(segmentPoint.getPosition(), p.x, y);
	}

	/** published */
	public UnitValue getSegmentWidth() {
		LengthUnits.getUnitTable().setValue(new BigDecimal(segmentWidth), segmentWidthValue);
		return segmentWidthValue;
	}

	public void setSegmentWidth(UnitValue uv) {
		double width = LengthUnits.getUnitTable().toBigDecimal(uv).doubleValue();
		// Non-positive widths are ignored; the selected end's counterpart moves first, and the
		// other end moves only when that one is fixed.
		if (width <= 0) return;

		if (selectedPoint == 0) {
			if (!extendSegmentForward(width)) {
				extendSegmentBackward(width);
			}
		}
		else {
			if (!extendSegmentBackward(width)) {
				extendSegmentForward(width);
			}
		}
	}

	/**
	 * Moves the segment's end point along the start-to-end direction so the length becomes width;
	 * example: start (0,0), end (3,4), width 10 puts the end at (6,8).
	 */
	private boolean extendSegmentForward(double width) {
		boolean success = false;
		segmentPoint.goTo(selectedSegment);
		segmentPoint.nextInSubpath();
		int index = segmentPoint.getPosition();
		if (!isFixed(index)) {
			Vector2d oldPos = segmentPoint.getPoint();
			segmentPoint.previousInSubpath();
			Vector2d oppositePos = segmentPoint.getPoint();
			Vector2d direction = new Vector2d(oldPos.x - oppositePos.x, oldPos.y - oppositePos.y);
			direction = direction.normalizeVector();
			direction.x = direction.x * width + oppositePos.x;
			direction.y = direction.y * width + oppositePos.y;
			movePoint(index, direction.x, direction.y);
			success = true;
		}
		return success;
	}

	/**
	 * Moves the segment's start point away from its end along the same line so the length becomes
	 * width.
	 */
	private boolean extendSegmentBackward(double width) {
		boolean success = false;
		segmentPoint.goTo(selectedSegment);
		int index = segmentPoint.getPosition();
		if (!isFixed(index)) {
			Vector2d oldPos = segmentPoint.getPoint();
			segmentPoint.nextInSubpath();
			Vector2d oppositePos = segmentPoint.getPoint();
			Vector2d direction = new Vector2d(oldPos.x - oppositePos.x, oldPos.y - oppositePos.y);
			direction = direction.normalizeVector();
			direction.x = direction.x * width + oppositePos.x;
			direction.y = direction.y * width + oppositePos.y;
			movePoint(index, direction.x, direction.y);
			success = true;
		}
		return success;
	}

	/** published */
	public UnitValue getSegmentAngle() {
		double angle = segmentAngle;
		angle = angle * 180.0 / Math.PI;
		if (angle < 0) angle += 360.0;
		AngleUnit.getUnitTable().setValue(new BigDecimal(angle), segmentAngleValue);
		return segmentAngleValue;
	}

	public void setSegmentAngle(UnitValue uv) {
		double angle = AngleUnit.getUnitTable().toBigDecimal(uv).doubleValue();
		// Degrees are converted to radians and negated to match the inverted y axis.
		angle = angle * -Math.PI / 180.0;
		if (selectedPoint == 0) {
			if (!rotateSegmentForward(angle)) {
				rotateSegmentBackward(angle);
			}
		}
		else {
			if (!rotateSegmentBackward(angle)) {
				rotateSegmentForward(angle);
			}
		}
	}

	/**
	 * Places the point after the selected one so the outgoing edge keeps its length and meets the
	 * incoming edge at the requested turn; example: inEdge (1,0), both lengths 1, input 90 degrees
	 * gives outEdge (0,-1), for which segmentAngle reads 90 degrees again.
	 */
	private boolean rotateSegmentForward(double angle) {
		boolean success = false;
		segmentPoint.goTo(selectedSegment);
		if (selectedPoint == 1) segmentPoint.nextInSubpath();
		Vector2d oldPos = segmentPoint.getPoint();
		segmentPoint.nextInSubpath();
		int index = segmentPoint.getPosition();
		if (!isFixed(index)) {
			double sinAlpha = Math.sin(angle);
			double cosAlpha = Math.cos(angle);
			double factor = outEdgeLength / inEdgeLength;
			double edgeVecX = factor * (inEdge.x * cosAlpha + inEdge.y * sinAlpha);
			double edgeVecY = factor * (inEdge.y * cosAlpha - inEdge.x * sinAlpha);
			movePoint(index, oldPos.x - edgeVecX, oldPos.y - edgeVecY);
			success = true;
		}
		return success;
	}

	/**
	 * Mirror of rotateSegmentForward: moves the point before the selected one, keeping the
	 * incoming edge's length.
	 */
	private boolean rotateSegmentBackward(double angle) {
		boolean success = false;
		segmentPoint.goTo(selectedSegment);
		if (selectedPoint == 1) segmentPoint.nextInSubpath();
		Vector2d oldPos = segmentPoint.getPoint();
		segmentPoint.previousInSubpath();
		int index = segmentPoint.getPosition();
		if (!isFixed(index)) {
			double sinAlpha = Math.sin(-angle);
			double cosAlpha = Math.cos(-angle);
			double factor = inEdgeLength / outEdgeLength;
			double edgeVecX = factor * (outEdge.x * cosAlpha + outEdge.y * sinAlpha);
			double edgeVecY = factor * (outEdge.y * cosAlpha - outEdge.x * sinAlpha);
			movePoint(index, oldPos.x + edgeVecX, oldPos.y + edgeVecY);
			success = true;
		}
		return success;
	}

	/** published */
	public UnitValue getSegmentBorder() {
		// Border of the selected segment's edge.
		LengthUnits.getUnitTable().setValue(new BigDecimal(borders[selectedSegment]), segmentBorderValue);
		return segmentBorderValue;
	}

	public void setSegmentBorder(UnitValue uv) {
		double value = LengthUnits.getUnitTable().toBigDecimal(uv).doubleValue();

		// Negative or unchanged borders are ignored.
		if (value >= 0.0 && borders[selectedSegment] != value) {
			borders[selectedSegment] = value;
			setBoldFlag(false);
			updateRepresentations();
		}
	}

	public boolean getSegmentReference() {
		// True only when the selected segment is the reference edge.
		if (referenceSegment == selectedSegment) return true;
		return false;
	}

	public void setSegmentReference(boolean ref) {
		if (ref) {
			setReferenceSegment(selectedSegment);
		}
		else {
			// Clearing only removes the reference when the selected segment holds it.
			if (referenceSegment == selectedSegment) setReferenceSegment(-1);
		}
	}

	public boolean getSegmentFixed() {
		// Fixed flag of the selected segment's edge; setting it neither redraws nor recomputes
		// anything.
		return fixedPoints[selectedSegment];
	}

	public void setSegmentFixed(boolean fixed) {
		fixedPoints[selectedSegment] = fixed;
	}

	/**
	 * Reused output holders for the published getters; each getter refills its own instance.
	 */
	public UnitValue friezeWidthValue = new UnitValue(LengthUnits.getUnitSystem());
	public UnitValue startPointXValue = new UnitValue(LengthUnits.getUnitSystem());
	public UnitValue startPointYValue = new UnitValue(LengthUnits.getUnitSystem());
	public UnitValue referenceAngleValue = new UnitValue(AngleUnit.getUnitSystem());
	public UnitValue segmentXValue = new UnitValue(LengthUnits.getUnitSystem());
	public UnitValue segmentYValue = new UnitValue(LengthUnits.getUnitSystem());
	public UnitValue segmentWidthValue = new UnitValue(LengthUnits.getUnitSystem());
	public UnitValue segmentAngleValue = new UnitValue(AngleUnit.getUnitSystem());
	public UnitValue segmentBorderValue = new UnitValue(LengthUnits.getUnitSystem());

	/**
	 * Formats built once from localized patterns.
	 */
	public MessageFormat basicInfoFormat = new MessageFormat(localize("BasicInfo"));
	public MessageFormat barInfoFormat = new MessageFormat(localize("BarInfo"));
	public StringBuffer infoBuffer = new StringBuffer(300);

	public String getRegionInfo() {

		UnitValue area = new UnitValue(AreaUnits.getUnitSystem());
		// Absolute area, so outline orientation does not change the shown value.
		area.set(new BigDecimal(Math.abs(getArea())), "m2");

		UnitValue val = new UnitValue(LengthUnits.getUnitSystem());
		val.set(new BigDecimal(getAdmeasurement()), "m");
		infoBuffer.setLength(0);
		infoBuffer.append("<html><font face=\"Helvetica\" size=\"2\">");

		// 1st print out areas, circumference
		Object args[] = { area, val, null, null };
		basicInfoFormat.format(args, infoBuffer, null);

		// Bar details are appended only when a layout exists and a bar is selected.
		if (parquetModel.patternRegions == null || selectedBar == -1) {
			// no bar selected
		}
		else {
			PatternRegion p = parquetModel.getPatternRegion(selectedBar);
			Vector2d pos = p.position;
			String label = Integer.toString(selectedBar);
			// Left or right suffixes are added only to visible, non-border bars.
			if (!p.isHidden() && !p.isBorder()) {
				if (p.isMirrored()) {
					label += "(" + localize("LeftBar") + ") ";
				}
				else if (p.isRotated()) {
					label += "(" + localize("Rightbar") + ") ";
				}
			}
			args[0] = label;
			LengthUnits.getUnitTable().setValue(new BigDecimal(pos.x), val);
			args[1] = val.toString();
			LengthUnits.getUnitTable().setValue(new BigDecimal(pos.y), val);
			args[2] = val.toString();
			barInfoFormat.format(args, infoBuffer, null);
			// append the product name of the selected bar

			Product2 i;
			ItemModel productTree = installationCatalog.catalogManager.getProductTree();
			// Uses currentBar, so getBarTextures must already have run for the selected bar.
			i = productTree.getItem(new Identifier(currentBar.getItemnumber()));

			if (i != null) {
				// Names of 36 characters or more are cut to 36 and get "..." appended; a name of
				// exactly 36 keeps all its characters plus "...".
				int l = 36;
				String itemName = i.getName();
				String infoItemName = "";
				String infoLabel = "<br>";
				if (itemName.length() < l) {
					infoItemName = itemName;
				}
				else {
					infoItemName = itemName.substring(0, l);
					infoItemName = infoItemName + "...";
				}
				infoLabel = infoLabel + infoItemName;
				infoBuffer.append(infoLabel);
			}
		}
		infoBuffer.append("</font></html>");
		return infoBuffer.toString();
	}

}
