/*
 * Turns a node's transform into new bounds for an edited child. The root's bounds are made
 * absolute, transformed, made relative again, then shifted by the negated style-sheet position. A
 * move keeps the current layout size, while a resize is clamped to an 8x8 minimum. The style sheet
 * is taken from the figure's layout policy and cached on first use.
 */
package esign;

public abstract class ResizableView extends AbstractLayoutPolicy {
	/**
	 * Width and height of -1 mark a position-only rectangle that carries no real size.
	 */
	private static final Dimension2 sentinelSize = new Dimension2(-1, -1);

	private StyleSheet styleSheet;
	
	@Override
	public final Object layoutChild(TransformableNode node, EditableNode editable) {
		Frame2 oldFrame = new Frame2(editable.getRoot().getBounds());
		IntRect oldRect = oldFrame.getRect();
		editable.getRoot().translateToAbsolute(oldFrame);
		IntRect rect = node.transformRect(oldFrame);
		editable.getRoot().translateToRelative(rect);
		rect.translate(getDefaultFactory().getNegated());
		// Zero scale on both axes means a pure move, so the size comes from the parent's layout
		// data. The transformed size stays only when no such data exists.
		if (node.scale.width == 0 && node.scale.height == 0) {
			IntRect bounds = viewOf(editable);
			if (bounds != null)
				rect.setSize(bounds.width, bounds.height);
		} else {
			Dimension2 min = minimumSize();
			if (rect.width < min.width) {
				rect.width = min.width;
				// When the width is clamped, x is pulled back so the right edge stays put. For
				// example, with an old right edge of 100 and a minimum of 8, x becomes at most 92.
				if (rect.x > oldRect.right() - min.width)
					rect.x = oldRect.right() - min.width;
			}
			if (rect.height < min.height) {
				rect.height = min.height;
				if (rect.y > oldRect.bottom() - min.height)
					rect.y = oldRect.bottom() - min.height;
			}
		}
		return wrapChild(rect);
	}
	
	@Override
	public final Object wrapNode(Position p) {
		return new IntRect(p, sentinelSize);
	}
	
	@Override
	public final Object wrapChild(IntRect r) {
		return new IntRect(r);
	}

	public static IntRect viewOf(EditableNode editable) {
		Figure p = editable.getRoot();
		// The cast requires the parent's policy to store an IntRect for this figure.
		return (IntRect) p.getParent().getLayoutPolicy().getData(p);
	}
	
	@Override
	public final Position getDefaultFactory() {
		return getStyleSheet().getPositionFor(getFigure());
	}
	
	public static Dimension2 minimumSize() {
		return new Dimension2(8, 8);
	}

	public final StyleSheet getStyleSheet() {
		// Cached after the first call, so a later change to the figure's layout policy is not
		// seen.
		if (styleSheet == null)
			styleSheet = (StyleSheet) getFigure().getLayoutPolicy();
		return styleSheet;
	}

	/** Returns how far the creation feedback reaches beyond the new bounds: half the outline of the feedback. */
	public final Extent getPadding() {
		Figure f = ensureFigure();
		return new Extent(f instanceof Widget ? ((Widget) f).lineWidth / 2 : 0);
	}

	@Override
	public final void onCreateChild(CreateChildRequest request) {
		Position p = new Position(request.source.getLocation());
		Figure f = getOrCreateFigure(request);
		f.setLocation(p);
		Dimension2 d = request.size.copy();
		f.setSize(d);
		// The location and size stay the requested ones, and only the bounds grow by the padding.
		f.setBounds(new IntRect(p, d).inflate(getPadding()));
	}
}
