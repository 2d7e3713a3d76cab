/*
 * Scrolls a viewport while a location stays in a border band along the edge of its client area.
 * Both methods convert the client area to absolute coordinates. They treat a location as in the
 * band when it lies inside the area but outside the area deflated by excludedRegion.
 * isExposeRequired clears lastExposeTime. autoexpose then moves the view location by one pixel per
 * three milliseconds elapsed since its previous call, along the directions given by the outcode
 * bits.
 */
package esign;

public final class ViewportAutoexposeHelper extends NodeHelper implements AutoexposeHelper {

	/** The default region that is excluded from an expose. */
	private static final Extent DEFAULT_DELAY = new Extent(18);

	/** The last time the viewport was exposed. */
	private long lastExposeTime = 0;

	/** The region that is excluded from an expose. */
	private Extent excludedRegion = DEFAULT_DELAY;

	/**
	 * Constructs a new {@link ViewportAutoexposeHelper}.
	 * 
	 * @param node
	 *            the node to extend.
	 */
	public ViewportAutoexposeHelper(EditableNode node) {
		super(node);
	}

	@Override
	public final boolean isExposeRequired(Position location) {
		// Clearing the timestamp makes the next autoexpose start a new timing run rather than
		// measure from an older call.
		lastExposeTime = 0;
		Settings2 controller = findViewport(owner);
		Rectangle2 bounds = new Rectangle2();
		controller.getClientArea(bounds);
		controller.translateToParent((Translatable) bounds);
		controller.translateToAbsolute((Translatable) bounds);

		return bounds.containsPoint(location)
				&& !bounds.deflate(excludedRegion).containsPoint(location);
	}

	@Override
	public final boolean autoexpose(Position location) {
		Settings2 controller = findViewport(owner);
		Rectangle2 bounds = new Rectangle2();
		controller.getClientArea(bounds);
		controller.translateToParent((Translatable) bounds);
		controller.translateToAbsolute((Translatable) bounds);

		if (bounds.containsPoint(location)
				&& !bounds.deflate(excludedRegion).containsPoint(location)) {
			int pixels = 0;

			long now = System.currentTimeMillis();
			// On the first call of a run the delta becomes 0, so no pixels are computed and the
			// method returns true without scrolling.
			if (lastExposeTime == 0) {
				lastExposeTime = now;
			}

			long timeDelta = now - lastExposeTime;

			if (timeDelta > 0) {
				// 45 ms since the last call gives 15 pixels. 2 ms gives 0 pixels, yet
				// lastExposeTime still advances to now.
				pixels = (int) timeDelta / 3;
				lastExposeTime = now;
			}

			if (pixels == 0){
				return true;
			}

			int outsideRegion = bounds.outcode(location);
			Position offset = controller.getViewLocation();

			// Each axis moves at most once per call. Bit 4 takes precedence over bit 1 for y, and
			// bit 16 over bit 8 for x, both by the same pixel count.
			if ((outsideRegion & 4) != 0) {
				offset.y += pixels;
			} else if ((outsideRegion & 1) != 0) {
				offset.y -= pixels;
			}

			if ((outsideRegion & 16) != 0) {
				offset.x += pixels;
			} else if ((outsideRegion & 8) != 0) {
				offset.x -= pixels;
			}

			controller.setViewLocation(offset);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final String toString() {
		return "ViewportAutoexposeHelper for: " + owner;
	}
}
