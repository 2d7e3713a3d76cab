/*
 * SVG image element. parseAttributes reads the placement attributes and loads the image named by
 * xlink:href, then passes all attributes on to the superclass. paint draws that image scaled into
 * the stored box, but only once an image has been loaded.
 */
package esign;

import com.belretra.xml.Document;

import java.awt.Image;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * The SVG image element: draws the image file xlink:href into x, y, width, height.
 */
public final class ImageShape extends SvgGraphicElement {
	public double x, y, width, height;
	public Image image;

	public ImageShape(String name, Document document) {
		super(name, document);
	}

	@Override
	public final String getLocalName() {
		return "image";
	}

	@Override
	public final void paint(DrawingPanel drawingPanel, boolean selected) {
		if (image != null)
			drawingPanel.drawImageScaled(image, x, y, width, height);
	}

	@Override
	public final boolean parseAttributes(Hashtable attributes) {
		String value;
		// A missing attribute leaves its field as it was, 0 for a new element. A non-numeric value
		// makes Double.parseDouble throw NumberFormatException.
		if ((value = (String) attributes.get("x")) != null)
			x = Double.parseDouble(value);
		if ((value = (String) attributes.get("y")) != null)
			y = Double.parseDouble(value);
		if ((value = (String) attributes.get("width")) != null)
			width = Double.parseDouble(value);
		if ((value = (String) attributes.get("height")) != null)
			height = Double.parseDouble(value);
		if ((value = (String) attributes.get("xlink:href")) != null)
			image = new ImageIcon(value).getImage();
		return super.parseAttributes(attributes);
	}
}
