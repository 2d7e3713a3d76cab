/*
 * Previews bendpoint edits on a shape element's polygon while a drag is in progress, and leaves
 * the final edit to the commands that subclasses build. buildLayers makes one create handle and
 * one move handle for each polygon point. Before the first preview change, the tool saves the
 * node's shape and puts BoundsCodec.cloneShape of it on the node; resetState puts the saved shape
 * back. During a move, when the pointer comes within about 7 units of the line through the point's
 * two neighbours, the point is removed and dragging is set. The dragging flag then decides which
 * command factory getCommand calls.
 */
package esign;

import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit tool for bendpoints on bendpointable elements. Inserts and updates bendpoints.
 */
public abstract class BendpointTool extends LayerList implements PropertyChangeListener {
	/** Stands in for a missing shape of the active element. */
	private static final CoordinatePath DEFAULT_SHAPE = new CoordinatePath();
	/** Saved shape of active element. */
	private Shape savedShape;
	/** True while the moved point lies near the segment between its neighbours. */
	private boolean dragging;
	/**
	 * Shared by every instance: updateNeighbors writes the neighbours' absolute positions here and
	 * handleMove reads them.
	 */
	private static final Position tmpPoint1 = new Position(), tmpPoint2 = new Position();
	public BendpointTool() {
		dragging = false;
	}

	/**
	 * Registers for shape changes of the shape node.
	 */
	@Override
	public final void activate() {
		super.activate();
		getShapeNode().registerListener(PropertyChangeListener.class, this);
	}

	private List createHandles() {
		final List handles = new ArrayList();
		int segment = 0;
		final EditableNode ed = (EditableNode)host;
		final ShapeElement shapeNode = getShapeNode();
		final Element2 polygon = shapeNode.getPolygon();
		for(int i=0; i < polygon.size; ++i) {
			// The creator gets the index after point i, so a 3-point polygon yields creators at 1,
			// 2, 3 and movers at 0, 1, 2.
			handles.add(new BendpointCreator(ed, segment + 1, i));
			handles.add(new BendpointMoveHandle(ed, segment, i));
			++segment;
		}
		return handles;
	}

	/** Creates the handles for each segment. */
	@Override
	public final List buildLayers() {
		return createHandles();
	}

	/** Unregisters from shape changes of the shape node. */
	@Override
	public final void deactivate() {
		getShapeNode().unregisterListener(PropertyChangeListener.class, this);
		super.deactivate();
	}

	public final void resetState() {
		// Restores before clearing, because restoreShape needs the saved reference.
		restoreShape();
		savedShape = null;
		dragging = false;
	}

	@Override
	public final void eraseFeedback(CommandEvent request) {
		if("move bendpoint".equals(request.type) ||
		   "create bendpoint".equals(request.type))
			resetState();
	}

	@Override
	public final Command2 getCommand(CommandEvent request) {
		// dragging is true only while the moved point has been dropped near its neighbours'
		// segment, so that case uses createMoveCommand.
		if("move bendpoint".equals(request.type))
			if(dragging)
				return createMoveCommand((BendpointRequest)request);
			else
				return createAltMoveCommand((BendpointRequest)request);
		else if("create bendpoint".equals(request.type))
			return createBendpointCommand((BendpointRequest)request);
		else
			return null;
	}

	public final ShapeElement getShapeNode() {
		return (ShapeElement)((EditableNode)host).getRoot();
	}

	/** Creates a create bendpoint command. */
	public abstract Command2 createBendpointCommand(BendpointRequest request);

	/** Creates a move bendpoint command. */
	public abstract Command2 createMoveCommand(BendpointRequest request);

	/** Creates a move bendpoint command. */
	public abstract Command2 createAltMoveCommand(BendpointRequest request);

	/** Calculates if a point is near a segment. */
	private static boolean isNearSegment(Position p1, Position p2, Position pNext) {
		// Box from p1 to p2, one unit larger, grown by 7 on each side; a pointer outside it is
		// never near.
		final IntRect bounds = new IntRect();
		bounds.setSize(0, 0);
		bounds.setLocation(p1.x, p1.y);
		bounds.union(p2.x, p2.y, 1, 1);
		bounds.grow(7, 7);
		if(!bounds.contains(pNext.x, pNext.y))
			return false;

		double d = 0;
		// Axis-aligned segments leave d at 0, so the box test decides alone.
		if(p1.x != p2.x && p1.y != p2.y) {
			final int
				dx = (p2.x - p1.x),
				dy = (p2.y - p1.y),
				t = (pNext.x - p1.x) * dy - dx * (pNext.y - p1.y);
			// t is a cross product, so d is t²/(dx²+dy²), the squared perpendicular distance, kept
			// in fixed point with 10 fractional bits. For p1=(0,0), p2=(10,10), pNext=(3,5):
			// t=-20, (-20480/200)=-102, times -20 gives 2040, shifted gives d=1, which is within
			// the limit of 49 (7 squared).
			d = (((t << 10) / (dx*dx + dy*dy)) * t) >> 10;
		}
		return (d <= 49);
	}

	/** Reattaches the layers when the shape changes. */
	@Override
	public /*virtual*/ void propertyChange(PropertyChangeEvent e) {
		if(host.getDepth() != 0)
			attachLayers();
	}

	public final void restoreShape() {
		if(savedShape != null) {
			// The sentinel records that the node had no shape, so null is put back.
			if(savedShape == DEFAULT_SHAPE) {
				getShapeNode().setShape((Shape)null);
			} else {
				getShapeNode().setShape(savedShape);
			}
		}
	}

	public final void saveShape() {
		savedShape = getShapeNode().shape;
		if(savedShape == null)
			savedShape = DEFAULT_SHAPE;
		getShapeNode().setShape(BoundsCodec.cloneShape(savedShape));
	}

	private void updateNeighbors(BendpointRequest request) {
		final Element2 poly = getShapeNode().getPolygon();
		Element2 polygon;
		int index = -1;
		polygon = getShapeNode().getPolygon();
		int d = -1;
		Position thisPoint = polygon.pointAt(request.index);
		for(int i=0; i < poly.size; ++i) {
			// d of -1 means no candidate yet; the loop stops at the first point with distance 0.
			if(d == -1 || poly.pointAt(i).distance(thisPoint) < d) {
				index = i;
				d = poly.pointAt(i).distance(thisPoint);
				if(d == 0)
					break;
			}
		}
		// Neighbours on either side go through PolygonIndices.resolve and are made absolute to
		// match the untranslated pointer in handleMove.
		poly.getPoint(tmpPoint1, PolygonIndices.resolve(poly, index - 1));
		getShapeNode().translateToAbsolute(tmpPoint1);
		poly.getPoint(tmpPoint2, PolygonIndices.resolve(poly, index + 1));
		getShapeNode().translateToAbsolute(tmpPoint2);
	}

	public final void dragBendpoint(BendpointRequest request) {
		final Position pos = new Position(request.location);
		getShapeNode().translateToRelative(pos);
		Element2 polygon;
		// The first create feedback inserts a new point; later calls only move it.
		if(savedShape == null) {
			saveShape();
			polygon = getShapeNode().getPolygon();
			polygon.insertPoint(pos, request.index);
		} else polygon = getShapeNode().getPolygon();
		polygon.setPoint(pos, request.index);
		getShapeNode().setPolygon(polygon);
	}

	public final void insertBendpointState(BendpointRequest request) {
		if(savedShape == null) {
			saveShape();
			Element2 polygon;
			polygon = getShapeNode().getPolygon();
			polygon.removePoint(request.index);
			getShapeNode().setPolygon(polygon);
		}
	}

	public final void handleMove(BendpointRequest request) {
		final Position pos = new Position(request.location);
		// While dragging, the point has been removed, so the neighbours are not recomputed.
		if(!dragging) {
			updateNeighbors(request);
		}
		if(isNearSegment(tmpPoint1, tmpPoint2, pos)) {
			if(!dragging) {
				// Resetting first means insertBendpointState starts from the original polygon.
				eraseFeedback(request);
				dragging = true;
				insertBendpointState(request);
			}
		} else {
			if(dragging) {
				dragging = false;
				// Leaving the band restores the original polygon before the point follows the
				// pointer.
				eraseFeedback(request);
			}

			if(savedShape == null) {
				saveShape();
			}
			final Element2 polygon = getShapeNode().getPolygon();
			getShapeNode().translateToRelative(pos);
			polygon.setPoint(pos, request.index);
			getShapeNode().setPolygon(polygon);
		}
	}

	@Override
	public final void showFeedback(CommandEvent request) {
		if("move bendpoint".equals(request.type))
			handleMove((BendpointRequest)request);
		else if("create bendpoint".equals(request.type))
			dragBendpoint((BendpointRequest)request);
	}
}
