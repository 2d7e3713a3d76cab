/*
 * The SVG text element. It keeps the baseline start x, y, a font and text taken from its text
 * child node. getBounds measures the string with the font and scales it by FONT_SCALE into world
 * units. hitTest maps a point into the element's coordinates before testing it against those
 * bounds, and paint hands the text and position to the drawing panel.
 */
package esign;

import com.belretra.xml.Document;
import com.belretra.xml.Node;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

/**
 * The SVG text element: draws its character data with its baseline starting at x, y.
 */
public final class TextElement extends SvgGraphicElement {
	/** world units per font point, as DrawingPanel.drawText draws the font */
	private static final double FONT_SCALE = 0.0003750000149011612;

	public double x, y;

	public TextElement(String name, Document document) {
		super(name, document);
	}

	@Override
	public final String getLocalName() {
		return "text";
	}

	public final void setX(double x) {
		this.x = x;
		// Any change of position refreshes the layout.
		refreshLayout();
	}

	public final void setY(double y) {
		this.y = y;
		refreshLayout();
	}

	public final void setFont(Font font) {
		this.font = font;
		// A font change is broadcast as a style change.
		broadcast(this, "style");
	}

	private String getText() {
		Node text = getTextNode();
		return text != null ? text.getNodeValue() : null;
	}

	/** Returns the bounds of the text in its own coordinates. */
	@Override
	public final DoubleRectangle getBounds() {
		String text = getText();
		if (text == null || font == null)
			return new DoubleRectangle(x, y, 0, 0);
		// The bounds are relative to the baseline start, so their y is negative for the part above
		// the baseline.
		Rectangle2D r = font.getStringBounds(text, new FontRenderContext(null, false, false));
		// Each value in font points is multiplied by FONT_SCALE. For example, a string bound y of
		// -10 becomes y − 0.00375.
		return new DoubleRectangle(x + r.getX() * FONT_SCALE, y + r.getY() * FONT_SCALE, r.getWidth() * FONT_SCALE, r.getHeight() * FONT_SCALE);
	}

	@Override
	public final NamedElement hitTest(double px, double py) {
		double[][] p = { { px }, { py } };
		// The inverse transform turns the test point into the element's own coordinates, where
		// getBounds is expressed.
		buildTransform().createInverse().transformPoints(p, 0, p, 0, 1);
		return getBounds().contains(p[0][0], p[1][0]) ? this : null;
	}

	@Override
	public final void paint(DrawingPanel drawingPanel, boolean selected) {
		String text = getText();
		if (text != null)
			drawingPanel.drawText(text, x, y);
	}

	@Override
	public final boolean parseAttributes(Hashtable attributes) {
		// A missing attribute leaves the coordinate unchanged, and a value that is not a number
		// makes parseDouble throw NumberFormatException.
		String value;
		if ((value = (String) attributes.get("x")) != null)
			setX(Double.parseDouble(value));
		if ((value = (String) attributes.get("y")) != null)
			setY(Double.parseDouble(value));
		return super.parseAttributes(attributes);
	}
}
