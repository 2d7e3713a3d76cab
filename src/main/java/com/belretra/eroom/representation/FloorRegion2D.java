/*
 * Draws a floor region on the 2D canvas and lets the user edit it. The outline path, a polygon for
 * each pattern region that has one, and the reference arrow sit in the region's own node. The
 * editing handles, the start marker and the selected-bar marker are added to docSource only while
 * the representation is active. update() redraws from the model and, when active, moves each
 * handle to the current path points and recolors segments through highlite(). A press in
 * processActivePart picks a segment, point or bar, snapshots all points and opens an undo group;
 * processDrag moves the model, and the release turns net point changes into undoable move actions
 * and closes the group.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.FloorRegionListener;
import com.belretra.eroom.geom.PathPoint;
import com.belretra.eroom.undoable.ChangeFloorRegionSegmentsChoiceAction;
import com.belretra.eroom.undoable.ChangeFloorRegionSelectedBarAction;
import com.belretra.eroom.undoable.ChangeFloorSnappingAction;
import com.belretra.eroom.undoable.MoveFloorRegionPointAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.UndoableActionGroup;
import com.belretra.xml.Node;

import esign.AffineTransform2D;
import esign.GroupNode;
import esign.ArcElement;
import esign.LineShape;
import esign.NamedElement;
import esign.OutlineBuilder;
import esign.PathShape;
import esign.PatternRegion;
import esign.PolygonRegion;
import esign.PolylineShape;
import esign.Vector2d;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

public class FloorRegion2D extends Representation2D implements FloorRegionListener {
	public FloorRegion floorRegion;
	/**
	 * Scratch cursors over the region path, shared by update, updateReferenceMarker and
	 * processActivePart; nextPathCursor is usually a copy of pathCursor advanced one step within
	 * its subpath, giving the far end of a segment.
	 */
	public PathPoint pathCursor, nextPathCursor;
	/**
	 * Arc drawn around the currently selected end of the chosen segment; unlike the point and
	 * segment handles it is not put into activeParts.
	 */
	public ArcElement pointHandle;
	public PolylineShape startMarker, referenceMarker, selectedBarMarker;
	/**
	 * Index i in pointHandles and segmentHandles both refers to path position i; segment i runs
	 * from point i to the next point in its subpath. Both arrays are sized from the point count in
	 * setActive(true).
	 */
	public ArcElement pointHandles[];
	public LineShape segmentHandles[];
	public GroupNode barGroup;
	/**
	 * Border outlines used to snap the start marker, each stored as a row of x values and a row of
	 * y values; built lazily in processDrag and dropped at every processActivePart call, so each
	 * gesture rebuilds it.
	 */
	public Vector borderPolygons;
	/**
	 * Segment indices last colored by highlite(), with -1 meaning none; setActive(true) resets
	 * both to -1 so the next highlite() recolors from scratch.
	 */
	public int choiceHighlight, referenceHighlight;
	/**
	 * Non-null only between a press and its release in processActivePart.
	 */
	public UndoableActionGroup undoGroup = null;
	/**
	 * originalPoints holds the point coordinates captured at press time and is advanced as moves
	 * are committed; segmentEnds holds the two ends of the dragged segment, shifted by each mouse
	 * delta.
	 */
	public Vector2d originalPoints[], segmentEnds[] = {new Vector2d(), new Vector2d()}; 
	private Vector2d directionVector;
	
	public static final Color GREEN = Color.green;
	public static final Color RED = Color.red;
	public static final Color DARK_RED = new Color(0x80,0,0);
	public static final Color LIGHT_GRAY = Color.lightGray;
	/**
	 * Each shape is a row of x values followed by a row of y values. The start marker is a small
	 * triangle whose tip is at the origin and which points along +x; the arrow is a triangle with
	 * its apex at the origin and its base at y = -0.1.
	 */
	public static final double START_MARKER_SHAPE[][] = {{-0.005,-0.005,0},{0.002,-0.002,0}};
	public static final double ARROW_SHAPE[][] = {{-0.1,0.1,0},{-0.1,-0.1,0}};
	
	public FloorRegion2D(FloorRegion floorRegion) {
		super(floorRegion);
		this.floorRegion = floorRegion;
		pathCursor = new PathPoint();
		nextPathCursor = new PathPoint();
		directionVector = new Vector2d();
	}

	/**
	 * Can run on every model change: nodes are created only when missing, and patterns are rebuilt
	 * only when needsRefresh is set.
	 */
	@Override
	public void update() {
		// recreate node, if necessary
		if (node == null) {
			// A new node discards any reference marker that belonged to the old one, so the field
			// is cleared before updateReferenceMarker() runs. Child 0 is the outline PathShape,
			// which the next statement reads by that index.
			referenceMarker = null;
			node = new GroupNode(null, canvas.getDocument());
			node.userData = this;
			attachNode();
			PathShape p = new PathShape(null, canvas.getDocument());
			p.setStrokeWidth(0.005);
			p.setStrokeColor(new Color(40,40,150));
			p.setFillColor(new Color(170,170,170));
			node.appendChild(p);
		}
		// update shape
		((PathShape)node.getChild(0)).setPath(floorRegion.getFloorRegionPath());
		
		// The old pattern group is dropped whenever the model sets needsRefresh. If patternRegions
		// is null, no group is rebuilt and needsRefresh stays set, because the flag is cleared
		// only after a rebuild.
		if (barGroup != null && floorRegion.needsRefresh) {
			node.removeChild(barGroup);
			barGroup = null;
		}
		
		Vector patternRegions = floorRegion.getBoden().patternRegions;
		if (patternRegions != null && floorRegion.needsRefresh) {
			barGroup = new GroupNode(null, canvas.getDocument());
			int row = 0;
			// patternRegions is a Vector of rows, each a Vector of PatternRegion. Regions without
			// a polygon are skipped, so child indices in barGroup count only the drawn regions.
			for (int rows = patternRegions.size(); row < rows; row++) {
				Vector rowVector = (Vector) patternRegions.elementAt(row);
				for (int column = 0, columns = rowVector.size(); column < columns; column++) {
					PatternRegion pattern = (PatternRegion) rowVector.elementAt(column);
					double points[][] = pattern.polygon;
					if (points == null)
						continue;
					PolylineShape pattern2D = new PolylineShape(null, canvas.getDocument());
					pattern2D.setPoints(points);
					pattern2D.setStrokeWidth(0.001);
					pattern2D.setStrokeColor(Color.black);
					pattern2D.setFillColor(pattern.color);
					barGroup.appendChild(pattern2D);
				}
			}
			if (referenceMarker == null)
				node.appendChild(barGroup);
			else
				node.insertChild(barGroup, -2); // put it behind referenceMarker
			floorRegion.needsRefresh = false;
		}

		// activeParts is filled by setActive(true) and emptied by setActive(false), so handle
		// syncing runs only while active.
		if (activeParts.size() > 0) {
			// adjust active parts to new point count, if necessary
			int pointCount = floorRegion.getPoints().size();
			// A point was added or removed, so setActive(false) and then setActive(true) rebuild
			// the handle arrays at the new size. Because setActive ends by calling update(), this
			// pass returns instead of continuing with the stale arrays.
			if (pointHandles.length != pointCount) {
				// recreate active parts
				setActive(false);
				setActive(true);
				return;
			}
			// update active parts
			double scale = canvas.getScale();
			applyScale(scale);
			highlite();
			pathCursor.set(floorRegion.getPath());
			// Walks the path once: pathCursor gives point i and then steps on, while
			// nextPathCursor gives the next point in the same subpath, which becomes the end of
			// segment handle i.
			for (int i=0; i<pointCount; i++) {
				Vector2d startPoint = pathCursor.getPoint();
				nextPathCursor.set(pathCursor);
				nextPathCursor.nextInSubpath();
				pathCursor.next();
				// update point handles
				pointHandles[i].setX(startPoint.x);
				pointHandles[i].setY(startPoint.y);
				// update segment handles
				segmentHandles[i].setX1(startPoint.x);
				segmentHandles[i].setY1(startPoint.y);
				Vector2d endPoint = nextPathCursor.getPoint();
				segmentHandles[i].setX2(endPoint.x);
				segmentHandles[i].setY2(endPoint.y);
			}
			// prepare cursor handle; selected point 1 is the end point of the segment
			pathCursor.goTo(choiceHighlight);
			if (floorRegion.getSelectedPoint() == 1)
				pathCursor.nextInSubpath();
			
			Vector2d point = pathCursor.getPoint();
			// update cursor handle
			pointHandle.setX(point.x);
			pointHandle.setY(point.y);
			pointHandle.setStartAngle(floorRegion.getAngle(true));
			pointHandle.setEndAngle(floorRegion.getAngle(false));
			
			updateSelectedBarMarker();
		}
		
		// The reference arrow is kept up to date whether or not the representation is active.
		updateReferenceMarker();
		canvas.getDocument().dirty = true;
		canvas.getGraphicsManager().getContainer().repaint();
	}
	
	/**
	 * Recolors segment handles only when the chosen or reference segment has changed. The previous
	 * reference goes back to dark red. The new reference turns green, and the old choice turns
	 * green if it is now the reference, light gray if its point is fixed, otherwise dark red. The
	 * new choice then turns red, so a segment that is both choice and reference shows red.
	 * Example: choice 2 and no reference, then choice 3 with reference 2, leaves segment 2 green
	 * and segment 3 red.
	 */
	public void highlite() {
		int segmentsChoice = floorRegion.getSegmentsChoice();
		int referenceSegment = floorRegion.getReferenceSegment();
		if (choiceHighlight != segmentsChoice
				|| referenceHighlight != referenceSegment) {
			// first: recover old colors
			if (referenceHighlight != -1)
				segmentHandles[referenceHighlight].setStrokeColor(DARK_RED);
			referenceHighlight = referenceSegment;
			if (referenceHighlight != choiceHighlight
					&& referenceHighlight != -1)
				segmentHandles[referenceHighlight].setStrokeColor(GREEN);
			Color choiceHighliteColor = null;
			if (choiceHighlight == referenceHighlight)
				choiceHighliteColor = GREEN;
			if (choiceHighlight != -1) {
				if (choiceHighliteColor == null)
					if (floorRegion.fixedPoints.length > choiceHighlight
							&& floorRegion.fixedPoints[choiceHighlight])
						choiceHighliteColor = LIGHT_GRAY;
					else
						choiceHighliteColor = DARK_RED;
				segmentHandles[choiceHighlight]
						.setStrokeColor(choiceHighliteColor);
			}
			// second: highlight the newly chosen segment
			choiceHighlight = segmentsChoice;
			if (choiceHighlight != -1)
				segmentHandles[choiceHighlight].setStrokeColor(RED);
		}
	}
	
	/**
	 * The handle is recorded in activeParts whether or not it is appended to parent; applyScale
	 * sets its size later.
	 */
	public final void addPointHandle(NamedElement parent, int index) {
		pointHandles[index] = new ArcElement(null, canvas.getDocument());
		pointHandles[index].setStrokeColor(Color.black);
		pointHandles[index].setFillColor(Color.white);
		if (isGeometryControllsEnabled())
			parent.appendChild(pointHandles[index]);
		activeParts.addElement(pointHandles[index]);
	}
	
	/**
	 * Fixed segments start light gray and the others dark red, the same plain colors that
	 * highlite() restores.
	 */
	public final void addSegmentHandle(NamedElement parent, int index) {
		segmentHandles[index] = new LineShape(null, canvas.getDocument());
		if (floorRegion.fixedPoints[index]) {
			segmentHandles[index].setStrokeColor(LIGHT_GRAY);
		} else
			segmentHandles[index].setStrokeColor(DARK_RED);
		segmentHandles[index].setStrokeWidth(0.002);
		if (isOtherControllsEnabled())
			parent.appendChild(segmentHandles[index]);
		activeParts.addElement(segmentHandles[index]);
	}

	/**
	 * The fixed 0.252 size is replaced by applyScale on the next update.
	 */
	public final void addCursorHandle(NamedElement parent) {
		pointHandle = new ArcElement(null, canvas.getDocument());
		pointHandle.setWidth(0.252);
		pointHandle.setHeight(0.252);
		pointHandle.setStrokeColor(Color.red);
		pointHandle.setFillColor(null);
		if (isGeometryControllsEnabled())
			parent.appendChild(pointHandle);
	}

	/**
	 * Creates the start marker on first need, then places it at the model's start point with a
	 * 1/scale factor so it keeps its on-screen size; at scale 2 the triangle is 0.0025 long. It is
	 * registered in activeParts so processDrag can move it. With no start point it is removed.
	 */
	public final void updateStartMarker(double scale) {
		Vector2d startPoint = floorRegion.getStartPoint();
		if (startPoint != null) {
			if (startMarker == null) {
				startMarker = new PolylineShape(null,  canvas.getDocument());
				startMarker.setPoints(START_MARKER_SHAPE);
				startMarker.setStrokeWidth(0);
				startMarker.setFillColor(Color.red);
				startMarker.setTransform(new AffineTransform2D());
				docSource.appendChild(startMarker);
				activeParts.addElement(startMarker);
			}
			AffineTransform2D startMarkerTransform = startMarker.transform;
			startMarkerTransform.setToTranslation(startPoint.x, startPoint.y);
			startMarkerTransform.scale(1d/scale, 1d/scale);
			startMarker.setTransform(startMarkerTransform);
		} else if (startMarker != null) {
			docSource.removeChild(startMarker);
			activeParts.removeElement(startMarker);
			startMarker = null;
		}
	}
	
	/**
	 * Places the green arrow at the middle of the reference segment. The matrix built from (dx,
	 * dy, -dy, dx, p0) aligns local x with the unit segment direction and moves the origin to p0,
	 * and the added translation shifts the arrow half the segment length along that direction.
	 * Example: p0 = (0,0) and p1 = (2,0) give dx = 1, dy = 0 and length 2, so the arrow apex lands
	 * at (1,0).
	 */
	public final void updateReferenceMarker() {
		int referenceSegment = floorRegion.getReferenceSegment();
		if (referenceSegment != -1) {
			if (referenceMarker == null) {
				referenceMarker = new PolylineShape(null,  canvas.getDocument());
				referenceMarker.setPoints(ARROW_SHAPE);
				referenceMarker.setStrokeWidth(0);
				referenceMarker.setFillColor(Color.green);
				referenceMarker.setTransform(new AffineTransform2D());
				node.appendChild(referenceMarker);
			}
			pathCursor.set(floorRegion.getPath());
			pathCursor.goTo(referenceSegment);
			nextPathCursor.set(pathCursor);
			nextPathCursor.nextInSubpath();
			Vector2d p0 = pathCursor.getPoint(), p1 = nextPathCursor.getPoint();
			directionVector.set(p1.x-p0.x, p1.y-p0.y);
			double elemLength = directionVector.getEuklidNorm();
			double dx = directionVector.x / elemLength, dy = directionVector.y / elemLength;

			AffineTransform2D arrowTransform = referenceMarker.transform;
			arrowTransform.setTransform(dx, dy, -dy, dx, p0.x, p0.y);
			arrowTransform.concatenate(AffineTransform2D.translation(elemLength / 2, 0));
			referenceMarker.setTransform(arrowTransform);
		} else if (referenceMarker != null) {
			node.removeChild(referenceMarker);
			referenceMarker = null;
		}
	}
	
	/**
	 * Draws a red ARROW_SHAPE outline under the selected pattern shape's own transform, using
	 * selectedBar directly as a child index of barGroup. With no selection or no bar group, the
	 * marker is removed.
	 */
	public final void updateSelectedBarMarker() {
		int selectedBar = floorRegion.getSelectedBar();
		if (selectedBar != -1 && barGroup != null) {
			if (selectedBarMarker == null) {
				selectedBarMarker = new PolylineShape(null, canvas.getDocument());
				selectedBarMarker.setPoints(ARROW_SHAPE);
				selectedBarMarker.setStrokeWidth(0.01);
				selectedBarMarker.setStrokeColor(Color.red);
				selectedBarMarker.setFillColor(null);
				docSource.appendChild(selectedBarMarker);
			}
			PolylineShape selectedPattern = (PolylineShape) barGroup.getChild(selectedBar);
			selectedBarMarker.setTransform(selectedPattern.buildTransform());
		} else if (selectedBarMarker != null) {
			docSource.removeChild(selectedBarMarker);
			selectedBarMarker = null;
		}
	}
	
	/**
	 * Activating builds the cursor arc plus one segment handle and one point handle per model
	 * point, all in docSource; point handles are appended after segment handles, so they follow
	 * them in the child order. Deactivating removes these handles and both markers from docSource
	 * and clears activeParts. Both paths end with update(), which sizes and places the new handles
	 * or simply redraws the region.
	 */
	@Override
	public final void setActive(boolean active) {
		if (active) {
			addCursorHandle(docSource);
			Vector points = floorRegion.getPoints();
			int pointCount = points.size();
			pointHandles = new ArcElement[pointCount];
			segmentHandles = new LineShape[pointCount];
			for (int i = 0; i < pointCount; i++)
				addSegmentHandle(docSource, i);
			for (int i = 0; i < pointCount; i++)
				addPointHandle(docSource, i);
			activePart = null; //Outside active part
			docSource.userData = this;
			choiceHighlight = referenceHighlight = -1;
			canvas.addScaleListener(this);
		} else {
			canvas.removeScaleListener(this);
			docSource.removeChild(pointHandle);
			for (int i = 0; i < segmentHandles.length; i++) {
				docSource.removeChild(segmentHandles[i]);
				docSource.removeChild(pointHandles[i]);
			}
			if (startMarker != null) {
				docSource.removeChild(startMarker);
				activeParts.removeElement(startMarker);
				startMarker = null;
			}
			if (selectedBarMarker != null) {
				docSource.removeChild(selectedBarMarker);
				selectedBarMarker = null;
			}
			docSource.userData = null;
			activeParts.removeAllElements();
		}
		update();
	}
	
	/**
	 * Divides fixed sizes by the canvas scale so the handles keep their on-screen size. At scale
	 * 2, point handles are 0.001 wide, the cursor arc is 0.005, the thin strokes are 0.0001 and
	 * the segment strokes are 0.001. The start marker is refreshed with the same scale.
	 */
	@Override
	public final void applyScale(double scale) {
		double segmentRadius = 0.002 / scale;
		double segmentStrokeWidth = 0.0002 / scale;
		double circleRadius = 5d * segmentRadius;
		double circleStrokeWidth = 0.002 / scale;
		
		pointHandle.setWidth(circleRadius);
		pointHandle.setHeight(circleRadius);
		pointHandle.setStrokeWidth(segmentStrokeWidth);
		int pointCount = segmentHandles.length;
		for (int i = 0; i < pointCount; i++) {
			segmentHandles[i].setStrokeWidth(circleStrokeWidth);
			pointHandles[i].setWidth(segmentRadius);
			pointHandles[i].setHeight(segmentRadius);
			pointHandles[i].setStrokeWidth(segmentStrokeWidth);
		}
		updateStartMarker(scale);
	}
	
	/**
	 * Handles a press or release on this representation. A hit segment or point handle changes the
	 * model's segment choice, and a press elsewhere may select a pattern bar. Each press opens an
	 * undo group that the following release closes with the accumulated point moves.
	 */
	@Override
	public void processActivePart(NamedElement hitElement, boolean pressed, double documentX, double documentY) {
		super.processActivePart(hitElement, pressed, documentX, documentY);
		// Dropping the cached border outlines makes each gesture rebuild them from the current
		// region.
		borderPolygons = null;
		int pointCount, selectedPoint = -1;
		// The || evaluates the point lookup only when no segment handle matched, so selectedPoint
		// stays -1 for segment hits.
		int selectedSegment = contains(segmentHandles, activePart);
		if (selectedSegment >= 0
				|| (selectedPoint = contains(pointHandles, activePart)) >= 0)
		{
			// new path position has been clicked. change selection
			int currentSelectedSegment = floorRegion.getSegmentsChoice();
			if (selectedSegment >= 0) {
				if (selectedSegment != currentSelectedSegment) {
					ChangeFloorRegionSegmentsChoiceAction action = new ChangeFloorRegionSegmentsChoiceAction(floorRegion, selectedSegment);
					try {
						action.execute(true);
					} catch (Exception e) {
						Log.d(e);
					}
				}
			} else {
				// a point has been clicked at
				pathCursor.set(floorRegion.getPath());
				// A selected point of 0 is the start of the chosen segment and 1 is its end;
				// realSegmentChoice becomes the path position of the point that the cursor arc
				// currently marks.
				int selectedPointChoice = floorRegion.getSelectedPoint();
				// search path position before any moving occurs
				int realSegmentChoice = currentSelectedSegment;
				if (selectedPointChoice == 1) {
					pathCursor.goTo(currentSelectedSegment);
					pathCursor.nextInSubpath();
					realSegmentChoice = pathCursor.getPosition();
				}
				// now we have everything together, change the point clicked on
				if (selectedPoint != realSegmentChoice) {
					// determine new segment position
					int newSegmentChoice = -1, newSelectedPointChoice = selectedPointChoice;
					pathCursor.goTo(selectedPoint);
					if (selectedPointChoice == 1) {
						// check, if the new point is already where the segment currently lies
						if (pathCursor.getPosition() == currentSelectedSegment) {
							newSegmentChoice = currentSelectedSegment;
							newSelectedPointChoice = 0;
						}
					} else {
						// check, if the new point is already where the segment currently lies
						pathCursor.previousInSubpath();
						if (pathCursor.getPosition() == currentSelectedSegment) {
							newSegmentChoice = currentSelectedSegment;
							newSelectedPointChoice = 1;
						}						
					}
					if (newSegmentChoice == -1) {
						if (selectedPointChoice == 0) {
							newSegmentChoice = selectedPoint;
						} else {
							pathCursor.goTo(selectedPoint);
							pathCursor.previousInSubpath();
							newSegmentChoice = pathCursor.getPosition();
						}
					}
					selectedSegment = newSegmentChoice;
					// now we have both: the new segment position AND the position of point to move
					ChangeFloorRegionSegmentsChoiceAction action = new ChangeFloorRegionSegmentsChoiceAction(floorRegion, newSegmentChoice, newSelectedPointChoice);
					try {
						action.execute(true);
					} catch (Exception e) {
						Log.d(e);
					}
				}
			}
			// Stores the ends of the selected segment; processDrag shifts these copies by each
			// mouse delta and hands them to the model as the segment's new position.
			pathCursor.set(floorRegion.getPath());
			pathCursor.goTo(selectedSegment);
			segmentEnds[0].set(pathCursor.getPoint());
			pathCursor.nextInSubpath();
			segmentEnds[1].set(pathCursor.getPoint());
		} else if (pressed && (startMarker == null || activePart != startMarker)) {
			// maybe somebody clicked at the pattern?
			NamedElement oldActivePart = null;
			// A press that hits no handle and is not on the start marker is tested against the
			// pattern polygons; the index of the hit child in barGroup becomes the selected bar
			// when other controls are enabled.
			if (barGroup != null)
				oldActivePart = barGroup.hitTest(documentX, documentY);
			if (oldActivePart != null && isOtherControllsEnabled()) {
				super.processActivePart(oldActivePart, pressed, documentX, documentY);
				int selectedBar = oldActivePart.parent.getChildren().indexOf(oldActivePart);
				if (selectedBar != floorRegion.getSelectedBar()) {
					ChangeFloorRegionSelectedBarAction action = new ChangeFloorRegionSelectedBarAction(floorRegion, selectedBar);
					try {
						action.execute(true);
					} catch (Exception e) {
						Log.d(e);
					}
				}
			}
		}
		// Each press snapshots every point and registers this object as the region listener, so
		// snapping changes during the drag reach floorSnappingChanging. A release after a press
		// commits the differences while the group is still open, then ends and executes the group
		// and unregisters.
		if (pressed) {
			// apply undo start points
			undoGroup = new UndoableActionGroup(ApplicationConfig.getLocalizedString("UndoableActionGroup.moveFloorRegion"));
			undoGroup.begin();
			pointCount = floorRegion.getPoints().size();
			originalPoints = new Vector2d[pointCount];
			for (int i=0; i<pointCount; i++) {
				originalPoints[i] = new Vector2d();
				originalPoints[i].set(floorRegion.getPoint(i));
			}
			floorRegion.setFloorRegionListener(this);
		} else if (undoGroup != null) {
			// commit undo end points
			commitPointMoves();
			// apply undo action
			undoGroup.end();
			try {
				undoGroup.execute(true);
			} catch (Exception e) {}
			floorRegion.setFloorRegionListener(null);
			undoGroup = null;
		}
	}

	/**
	 * Runs the same bar hit test as a press in processActivePart but without changing the
	 * selection. It returns the child index in barGroup, or -1 when nothing is hit, there is no
	 * bar group, or other controls are disabled.
	 */
	public int getBarAt(double documentX, double documentY) {
		int selectedBar = -1;
		Node oldActivePart = null;
		if (barGroup != null)
			oldActivePart = barGroup.hitTest(documentX, documentY);
		if (oldActivePart != null && isOtherControllsEnabled())
			selectedBar = oldActivePart.parent.getChildren().indexOf(oldActivePart);
		return selectedBar;
	}

	/**
	 * Linear search by equals(); returns the first matching index, or -1 when e is null or not
	 * found.
	 */
	public int contains(Object a[], Object e) {
		if (e != null)
			for (int i=0; i<a.length; i++)
				if (e.equals(a[i]))
					return i;
		return -1;
	}
	
	/**
	 * Routes a drag by the active part: a point handle moves that point, a segment handle
	 * translates the whole segment, and the start marker moves the start point. Holding Ctrl uses
	 * the model calls that do not snap.
	 */
	@Override
	public void processDrag(MouseEvent e, double x, double y) {
		int pointNumber;
		if ((pointNumber = contains(pointHandles, activePart)) >= 0) {
			if (e.isControlDown())
				floorRegion.movePoint(pointNumber, x, y);
			else
				floorRegion.movePointSnap(pointNumber, x, y);
		}
		else if ((pointNumber = contains(segmentHandles, activePart)) >= 0) {
			// The delta since the last drag position is added to both stored ends, so the segment
			// moves rigidly; dragX and dragY then advance to keep the deltas incremental. Example:
			// ends (0,0) and (1,0), with a drag from (5,5) to (5.2,5.1), become (0.2,0.1) and
			// (1.2,0.1).
			double deltaX = x - this.dragX, deltaY = y - this.dragY;
			segmentEnds[0].x += deltaX;
			segmentEnds[0].y += deltaY;
			segmentEnds[1].x += deltaX;
			segmentEnds[1].y += deltaY;
			if (e.isControlDown())
				floorRegion.moveSegment(pointNumber, segmentEnds);
			else
				floorRegion.moveSegmentSnap(pointNumber, segmentEnds);
			this.dragX = x; this.dragY = y;
		} else if (startMarker == activePart) {
			if (!e.isControlDown()) {
				// The area left after subtracting the border is computed once per gesture and
				// converted from point pairs into an x row and a y row per polygon; for example,
				// {{0,0},{1,0},{1,1}} becomes {{0,1,1},{0,0,1}}. findNearestPoint is then called
				// with a 0.1 limit, and a null result keeps the mouse position.
				if (borderPolygons == null) {
					PolygonRegion polygonArea = floorRegion.substractBorderFromArea();
					double areas[][][] = polygonArea.toArrays();
					borderPolygons = new Vector();
					for (int i=0; i<areas.length; i++) {
						// split the points into a row of x and a row of y values
						double borderPolygon[][] = new double[2][areas[i].length];
						for (int j=areas[i].length-1; j>=0; j--) {
							borderPolygon[0][j] = areas[i][j][0];
							borderPolygon[1][j] = areas[i][j][1];
						}
						borderPolygons.addElement(borderPolygon);
					}
				}
				double nearestPoint[] = OutlineBuilder.findNearestPoint(
					borderPolygons, x, y, 0.1);
				if (nearestPoint != null) {
					x = nearestPoint[0];
					y = nearestPoint[1];
				}
			}
			floorRegion.setStartPoint(x, y);
		}
	}
	
	/**
	 * Turns each point that differs from its snapshot into an executed MoveFloorRegionPointAction
	 * carrying the new and old coordinates, then advances the snapshot, so a later call records
	 * only further movement. originalPoints from the last press must cover every current point
	 * index.
	 */
	public final void commitPointMoves() {
		Vector points = floorRegion.getPoints();
		int pointCount = points.size();
		for (int i=0; i<pointCount; i++) {
			Vector2d currentPoint = floorRegion.getPoint(i);
			Vector2d originalPoint = originalPoints[i];
			if (!originalPoint.equals(currentPoint)) {
				MoveFloorRegionPointAction action = new MoveFloorRegionPointAction(
					floorRegion, i, currentPoint.x, currentPoint.y, originalPoint.x, originalPoint.y);
				try {
					action.execute(true);
				} catch (Exception e) {
					Log.d(e);
				}
				originalPoint.set(currentPoint);
			}
		}		
	}

	/**
	 * Per-point notifications need no handling here, because moves are reconciled from snapshots
	 * in commitPointMoves.
	 */
	@Override
	public void pointMoved(int pointIndex, double fromX, double fromY, double toX, double toY) {}

	/**
	 * Reached while this object is the region listener during a drag. Pending point moves are
	 * committed first so they execute before the snapping change, which then runs as its own
	 * action.
	 */
	@Override
	public void floorSnappingChanging(Vector2d fromPoint, Vector2d toPoint) {
		commitPointMoves();
		ChangeFloorSnappingAction action = new ChangeFloorSnappingAction(floorRegion.getFloor(), fromPoint, toPoint);
		try {
			action.execute(true);
		} catch (Exception e) {
			Log.d(e);
		}
		Vector points = floorRegion.getPoints();
		int pointCount = points.size();
		// Points are matched to fromPoint by object identity, and their snapshot becomes toPoint,
		// so a later commitPointMoves measures further movement from toPoint.
		for (int i=0; i<pointCount; i++) {
			Vector2d currentPoint = floorRegion.getPoint(i);
			if (currentPoint == fromPoint)
				originalPoints[i].set(toPoint);
		}		
	}
}
