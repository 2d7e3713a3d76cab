/*
 * Draws a diagram's children at a zoom factor: adjustBounds divides incoming bounds by zoom, and
 * paintContent scales a ScaledGraphics wrapper only when zoom is not 1.
 */
package esign;

public final class ScalablePanel2 extends ShapeDiagram implements Scalable {

	public ScalablePanel2() {
		zoom = 1.0D;
	}

	@Override
	public final IntRect adjustBounds(IntRect bounds) {
		super.adjustBounds(bounds);
		// The division truncates; e.g. width 101 at zoom 2 becomes 50.
		bounds.width = (int) ((double) bounds.width / zoom);
		bounds.height = (int) ((double) bounds.height / zoom);
		bounds.x = (int) ((double) bounds.x / zoom);
		bounds.y = (int) ((double) bounds.y / zoom);
		return bounds;
	}

	@Override
	public final void paintContent(Graphics2 graphics) {
		if (children.isEmpty()) {
			return;
		}
		if (zoom == 1.0D) {
			super.paintContent(graphics);
			return;
		}

		ScaledGraphics keyset = new ScaledGraphics(graphics);
		// i is 1 for a null or fully opaque background, so only a translucent one clips to the
		// deflated bounds.
		int i = background == null || background.getAlpha() == 255 ? 1 : 0;
		if (i == 0)
			keyset.clipRect(getBounds().copy().deflate(getView()));

		keyset.scale(zoom);
		keyset.save();
		paintChildren(keyset);
		keyset.dispose();
		graphics.restoreState();
	}

	@Override
	public final void setScale(double zoom) {
		// An equal zoom returns early, skipping the refresh, revalidate and repaint.
		if (this.zoom == zoom) return;
		this.zoom = zoom;
		refreshFigure();

		revalidate();

		repaint();
	}

	@Override
	public final void applyScale(Scalable2 scalable) {
		scalable.setZoom(zoom);
	}

	@Override
	public final void reverseScale(Scalable2 scalable) {
		scalable.setZoom(1.0D / zoom);
	}

	@Override
	public final boolean canSelect() {
		return false;
	}

	private double zoom;
}
