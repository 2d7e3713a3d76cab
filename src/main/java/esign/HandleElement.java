/*
 * Drawable handle whose rectangle stays centred on a stored centre point. Every setter of the
 * centre or size stores its value, recomputes the rectangle's corner from the centre and size,
 * then refreshes layout and marks the stroke dirty.
 */
package esign;

import com.belretra.xml.Document;

/**
 * A rectangular handle of a given size centered on a point.
 */
public final class HandleElement extends SvgGraphicElement {
	public DoubleRectangle rectangle = new DoubleRectangle();
	private double centerX, centerY;

	public HandleElement(String name, Document document) {
		super(name, document);
		// The clip reference shares the rectangle object itself, so it follows every later change
		// without being reassigned.
		clipReference = rectangle;
	}

	@Override
	public final String getLocalName() {
		return "handle";
	}

	@Override
	public final void paint(DrawingPanel painter, boolean selected) {
		painter.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	public final void setCenterX(double x) {
		centerX = x;
		changed();
	}

	public final void setCenterY(double y) {
		centerY = y;
		changed();
	}

	public final void setHandleWidth(double width) {
		rectangle.width = width;
		changed();
	}

	public final void setHandleHeight(double height) {
		rectangle.height = height;
		changed();
	}

	/**
	 * Example: centre 10 with width 4 gives x = 10 - 2 = 8.
	 */
	private void changed() {
		rectangle.x = centerX - rectangle.width / 2;
		rectangle.y = centerY - rectangle.height / 2;
		refreshLayout();
		markStrokeDirty();
	}
}
