package esign;

import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the bendpoints of the polygon of a shape.
 */
public final class ShapeBendpointTool extends LayerList implements
		PropertyChangeListener {

	/**
	 * Stands for an original shape that was <code>null</code>.
	 */
	private static final CoordinatePath noShape = new CoordinatePath();
	
	/**
	 * Original shape before a move starts, restored on cancel.
	 */
	private Shape shape;

	@Override
	public final void activate() {
		super.activate();
		getBendpointModel().registerListener(PropertyChangeListener.class, this);
	}

	/**
	 * @return a move handle for each point of the polygon
	 */
	@Override
	public final List buildLayers() {
		List handles = new ArrayList();
		EditableNode handle = (EditableNode) host;
		Element2 polygon = getBendpointModel().getPolygon();
		for (int i = 0; i < polygon.size; i++) {
			 handles.add(new BendpointMoveHandle(handle, i, i));
		}
		return handles;
	}

	@Override
	public final void deactivate() {
		getBendpointModel().unregisterListener(PropertyChangeListener.class, this);
		super.deactivate();
	}

	/**
	 * Restores the original shape and forgets it.
	 */
	private void resetShape() {
		restoreOriginal();
		shape = null;
	}

	@Override
	public final void eraseFeedback(CommandEvent e) {
		if ("move bendpoint".equals(e.type)) {
			resetShape();
		}
	}

	@Override
	public final Command2 getCommand(CommandEvent request) {
		if ("move bendpoint".equals(request.type)) {
			return createMoveCommand((BendpointRequest) request);
		}
		return null;
	}

	/**
	 * Get the shape that this handler operates on.
	 * 
	 * @return the shape
	 */
	private ShapeElement getBendpointModel() {
		return (ShapeElement) ((EditableNode) host)
				.getRoot();
	}

	/**
	 * Creates a command that moves a point of the connection's polygon.
	 * 
	 * @param rq
	 *            the bendpoint request
	 * @return the move command
	 */
	private Command2 createMoveCommand(BendpointRequest rq) {
		ReplaceItemCommand command = new ReplaceItemCommand();
		
		Position point = rq.location;

		ShapeElement shape = getBendpointModel();
		shape.translateToRelative(point);
		command.newValue = point;

		command.target = (PolygonBase) rq.connection.getModel();
		command.index = rq.index;

		return command;
	}

	/**
	 * Refreshes the handles when the shape changes.
	 * 
	 * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		if (host.getDepth() == 0) {
			return;
		}

		this.attachLayers();
	}

	/**
	 * Puts the original shape back on the {@link #getBendpointModel() shape}.
	 */
	private void restoreOriginal() {
		if (shape != null) {
			if (shape == noShape) {
				getBendpointModel().setShape((Shape) null);
			} else {
				getBendpointModel().setShape(shape);
			}
		}
	}

	/**
	 * Remembers the original shape and sets a copy of it to be modified.
	 */
	private void beginModification() {
		
		shape = getBendpointModel().shape;
		if (shape == null) {
			shape = noShape;
		}
		getBendpointModel().setShape(BoundsCodec.cloneShape(shape));
	}

	/**
	 * Moves the requested point of the polygon to the request's location.
	 */
	private void applyMove(BendpointRequest request) {

		Position point = new Position(request.location);
		if (shape == null) {
			beginModification();
		}
		Element2 polygon = getBendpointModel().getPolygon();
		getBendpointModel().translateToRelative(point);
		polygon.setPoint(point, request.index);
		getBendpointModel().setPolygon(polygon);
	}

	/**
	 * @see #applyMove( BendpointRequest)
	 */
	@Override
	public final void showFeedback(CommandEvent event) {
		if ("move bendpoint".equals(event.type)) {
			applyMove((BendpointRequest) event);
		}
	}
}
