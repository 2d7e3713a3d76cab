/*
 * Configures a layout policy whose cell size provider and feedback both work from the layout
 * bounds of the host figure, which is cast to FigureParent. The provider accepts any columns and
 * rows, and layoutFeedback merges this policy's width and height into a copy of the parent's
 * bounds before updating both axes.
 */
package esign;

/**
 * Layout policy that sizes cells from the grid of its {@link FigureParent}.
 */
public final class GridLayoutEditPolicy extends Settings2 {

	public GridLayoutEditPolicy() {
		super(true);
		setSizeProvider(new CellSizeProvider() {

			@Override
			public final Dimension2 getPreferredSize(Figure child, int columns,
					int rows) {

				GridLayoutEditPolicy.this.figure.validate();
				FigureParent container = (FigureParent) GridLayoutEditPolicy.this.figure;
				IntRect slots = container.getLayoutBounds().copy();
				// Negative counts are clamped to zero before they are used as the far cell index
				// columns - 1, rows - 1.
				columns = Math.max(0, columns);
				rows = Math.max(0, rows);
				Dimension2 preferredSize = slots.inflate(GridLayoutEditPolicy.this.getView())
						.union(0, 0, 1, 1).union(columns - 1, rows - 1, 1, 1).getSize();
				return preferredSize;
			}

			@Override
			public final boolean acceptsColumns(Figure figure) {
				return true;
			}

			@Override
			public final boolean acceptsRows(Figure figure) {
				return true;
			}

			@Override
			public final void release(Figure figure) {
			}
		});
	}

	/**
	 * @see Settings2#layoutFeedback()
	 */
	@Override
	public final void layoutFeedback() {
		if (figure == null)
			return;
		if (!(figure instanceof FigureParent))
			return;
		FigureParent p = (FigureParent) figure;
		IntRect bounds = getLayoutBounds();
		IntRect clientArea = p.getLayoutBounds().copy();
		// The copy is enlarged and stored back through setLayoutBounds, and both axes are then
		// updated from the enlarged area.
		clientArea.union(0, 0, bounds.width, bounds.height);
		p.setLayoutBounds(clientArea);

		verticalAxis.update(clientArea.y, bounds.height, clientArea.bottom());

		horizontalAxis.update(clientArea.x, bounds.width, clientArea.right());
	}

	/**
	 * @see Settings2#isLayoutEnabled()
	 */
	@Override
	public final boolean isLayoutEnabled() {
		return true;
	}
}
