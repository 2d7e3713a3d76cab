/*
 * The SVG circle element, reusing the ellipse support with both radii set from the single r
 * attribute.
 */
package esign;

import com.belretra.xml.Document;

import java.util.Hashtable;

/**
 * The SVG circle element: center cx, cy and radius r.
 */
public final class CircleShape extends EllipseElement {

	public CircleShape(String name, Document document) {
		super(name, document);
	}

	@Override
	public final String getLocalName() {
		return "circle";
	}

	@Override
	public final boolean parseAttributes(Hashtable attributes) {
		String value;
		// If r is absent the radii are left as they are, and a malformed r makes parseDouble
		// throw.
		if ((value = (String) attributes.get("r")) != null)
		{
			setRadiusX(Double.parseDouble(value));
			setRadiusY(Double.parseDouble(value));
		}
		// Other attributes go to the ellipse parsing, whose result is returned.
		return super.parseAttributes(attributes);
	}
}
