package esign;

/**
 * Handle for creating a bendpoint on a connection.
 */
public final class BendpointCreator extends IndexedComponent {

	public BendpointCreator() {
		setSize(new Dimension2(5, 5));
	}

	/**
	 * Creates a handle placed halfway along the segment that starts at the
	 * given point of the connection.
	 * 
	 * @param handle the connection edit part
	 * @param index the index passed to the creation tracker
	 * @param anchor the index of the segment start
	 */
	public BendpointCreator(EditableNode handle, int index, final int anchor) {
		setSize(new Dimension2(5, 5));
		this.editPart = handle;
		this.index = index;
		this.bendpointHandle = new PointLocator(getOwnerFigure()) {
			@Override
			public final Position getReferencePoint() {
				ShapeElement handle = this.owner;
				Position anchor1;
				Position anchor2;

				Position anchorPoint = Position.SHARED;
				Element2 polygon = handle.getPolygon();
				anchor1 = polygon.pointAt(PolygonIndices.resolve(polygon, anchor));
				anchor2 = polygon.pointAt(PolygonIndices.resolve(polygon, anchor + 1));
				handle.translateToAbsolute(anchor1);
				handle.translateToAbsolute(anchor2);
				anchorPoint.x = anchor1.x + ((anchor2.x - anchor1.x) / 2);
				anchorPoint.y = anchor1.y + ((anchor2.y - anchor1.y) / 2);
				return anchorPoint;
			}

		};
	}

	/**
	 * Creates the {@link BendpointCreationTracker} that inserts a bendpoint.
	 */
	@Override
	public final Refreshable2 getModel() {
		BendpointCreationTracker command = new BendpointCreationTracker(editPart, index);
		command.type = "create bendpoint";
		command.setDefaultCursor(getCursor());
		return command;
	}
}
