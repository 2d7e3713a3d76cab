package esign;

import com.belretra.xml.Document;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Hashtable;

/**
 * The PathShape element is a basic shape primitive backed by a GeneralPath.
 */
public final class PathShape extends SvgGraphicElement
{
	public GeneralPath path = new GeneralPath();

	/**
	 * Constructor for a PathShape object
	 */
	public PathShape() {
		clipShape = path;
	}

	/**
	 * Constructor for a PathShape object
	 */
	public PathShape(final String name, final Document owner) {
		super(name, owner);

		clipShape = path;
	}

	/**
	 * Returns the SVG XML local name
	 * @return the XML element name
	 */
	@Override
	public final String getLocalName() {
		return "path";
	}

	/**
	 * Returns the element hit at the given location.
	 * @param x the x-location
	 * @param y the y-location
	 * @return the element hit
	 */
	@Override
	public final NamedElement hitTest(final double x, final double y) {
		return hitTestClipped(x, y);
	}

	/**
	 * Draws the content of the node.
	 */
	@Override
	public final void draw(final DrawingPanel panel, final boolean c2) {
		renderNode(panel, c2);
	}

	/**
	 * Fills and outlines the path with the colors of the panel and restores
	 * the previous paint and stroke afterwards.
	 */
	@Override
	public final void paint(final DrawingPanel panel, final boolean c2) {
		Graphics2D g = (Graphics2D) panel.getGraphics2D();
		Paint prevPaint = g.getPaint();
		Stroke prevStroke = g.getStroke();
		Color fillColor;

		if ((fillColor = panel.getFillColor()) != null) {
			g.setPaint(fillColor);
			g.fill(clipShape);
		}

		Color lineColor;

		if ((lineColor = panel.getLineColor()) != null) {
			g.setPaint(lineColor);
			g.setStroke(new BasicStroke((float) panel.getScale()));
			g.draw(clipShape);
		}

		g.setPaint(prevPaint);
		g.setStroke(prevStroke);
	}

	/**
	 * Refreshes the layout and stroke when the 'd' attribute changed.
	 * @param parent The node originating the broadcast request
	 * @param attachedNamespace The name of the changed attribute
	 */
	@Override
	public final void broadcast(final NamedElement parent, final String attachedNamespace) {
		if (attachedNamespace.equals("d")) {
			refreshLayout();
			markStrokeDirty();
		}
		super.broadcast(parent, attachedNamespace);
	}

	/**
	 * Sets the path and broadcasts the change of the 'd' attribute.
	 */
	public final void setPath(final GeneralPath value) {
		path = value;
		clipShape = value;
		broadcast(this, "d");
	}

	/**
	 * Parses the attributes; the 'd' attribute is not supported.
	 */
	@Override
	public final boolean parseAttributes(final Hashtable attributes) {
		String attrValue;

		if ((attrValue = (String) attributes.get("d")) != null) {
			throw new RuntimeException("d attribute not implemented");
		}
		return super.parseAttributes(attributes);
	}
}
