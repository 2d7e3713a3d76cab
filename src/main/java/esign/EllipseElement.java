/*
 * Keeps center and radii in one Arc that is both painted and used as the clip reference. Each
 * setter writes its field, then broadcasts the attribute name, which refreshes layout and stroke
 * before the broadcast goes on to the superclass.
 */
package esign;

import com.belretra.xml.Document;

import java.util.Hashtable;

/**
 * The SVG ellipse element: center cx, cy and radii rx, ry.
 */
public class EllipseElement extends SvgGraphicElement {
	public Arc ellipse = new Arc();

	public EllipseElement(String name, Document document) {
		super(name, document);
		// Sharing the object makes the clip follow every change of the ellipse.
		clipReference = ellipse;
	}

	public final void setCenterX(double x) {
		ellipse.x0 = x;
		broadcast(this, "cx");
	}

	public final void setCenterY(double y) {
		ellipse.y0 = y;
		broadcast(this, "cy");
	}

	public final void setRadiusX(double r) {
		ellipse.width = r;
		broadcast(this, "rx");
	}

	public final void setRadiusY(double r) {
		ellipse.height = r;
		broadcast(this, "ry");
	}

	@Override
	public final void broadcast(NamedElement source, String attribute) {
		// Any attribute starting with c or r, which covers cx, cy, rx and ry, triggers the
		// refresh.
		if (attribute.startsWith("c") || attribute.startsWith("r")) {
			refreshLayout();
			markStrokeDirty();
		}
		super.broadcast(source, attribute);
	}

	@Override
	public String getLocalName() {
		return "ellipse";
	}

	@Override
	public final void paint(DrawingPanel drawingPanel, boolean selected) {
		drawingPanel.drawShape(ellipse);
	}

	@Override
	public boolean parseAttributes(Hashtable attributes) {
		String value;
		// A missing attribute keeps its current value; a value that is no number makes parseDouble
		// throw.
		if ((value = (String) attributes.get("cx")) != null)
			setCenterX(Double.parseDouble(value));
		if ((value = (String) attributes.get("cy")) != null)
			setCenterY(Double.parseDouble(value));
		if ((value = (String) attributes.get("rx")) != null)
			setRadiusX(Double.parseDouble(value));
		if ((value = (String) attributes.get("ry")) != null)
			setRadiusY(Double.parseDouble(value));
		return super.parseAttributes(attributes);
	}
}
