package esign;

/**
 * Handle on a point of a connection that moves it.
 */
public final class BendpointMoveHandle extends IndexedComponent {

	/**
	 * @param owner the connection edit part
	 * @param index the index passed to the tracker
	 * @param point the index of the point the handle sits on
	 */
	public BendpointMoveHandle(EditableNode owner, int index, final int point) {
		setSize(new Dimension2(7, 7));
		this.editPart = owner;
		this.index = index;
		this.bendpointHandle = new PointLocator(getOwnerFigure()) {
			@Override
			public final Position getReferencePoint() {
				Element2 polygon = this.owner.getPolygon();
				Position p = polygon.pointAt(PolygonIndices.resolve(polygon, point));
				this.owner.translateToAbsolute(p);
				return p;
			}
		};
	}

	/**
	 * Creates the {@link BendpointCreationTracker} that moves the point.
	 */
	@Override
	public final Refreshable2 getModel() {
		BendpointCreationTracker tracker = new BendpointCreationTracker(editPart, index);
		tracker.type = "move bendpoint";
		tracker.setDefaultCursor(getCursor());
		return tracker;
	}
}
