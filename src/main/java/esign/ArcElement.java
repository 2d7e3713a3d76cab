package esign;

import com.belretra.xml.Document;

/**
 * An elliptic arc around the center x, y with the radii width, height, from startAngle to endAngle (radians).
 */
public final class ArcElement extends SvgGraphicElement {
	public Arc arc = new Arc();
	private double startAngle = 0, endAngle = Math.PI * 2;

	public ArcElement(String name, Document document) {
		super(name, document);
		clipReference = arc;
	}

	@Override
	public final String getLocalName() {
		return "arc";
	}

	@Override
	public final void paint(DrawingPanel drawingPanel, boolean selected) {
		drawingPanel.drawShape(arc);
	}

	public final void setX(double x) {
		arc.x0 = x;
		changed();
	}

	public final void setY(double y) {
		arc.y0 = y;
		changed();
	}

	public final void setWidth(double width) {
		arc.width = width;
		changed();
	}

	public final void setHeight(double height) {
		arc.height = height;
		changed();
	}

	public final void setStartAngle(double angle) {
		startAngle = angle;
		changed();
	}

	public final void setEndAngle(double angle) {
		endAngle = angle;
		changed();
	}

	// Arc keeps the start and the extent of the angle
	private void changed() {
		arc.startAngle = startAngle;
		arc.endAngle = endAngle - startAngle;
		refreshLayout();
		markStrokeDirty();
	}
}
