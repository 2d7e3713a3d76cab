/*
 * The svg root element of an SvgDocument. It paints each NamedElement child in list order and then
 * the overlay, so the overlay ends up above all children.
 */
package esign;

import com.belretra.xml.Document;
import com.belretra.xml.Node;

import java.util.Enumeration;

/**
 * The root element of an SvgDocument: draws its children, then the overlay on top.
 */
public final class SvgRootElement extends SvgGraphicElement {
	/**
	 * The overlay is not one of the children and is drawn only by paint().
	 */
	public NamedElement overlay;

	public SvgRootElement(String namespaceUri, Document ownerDocument) {
		super(namespaceUri, ownerDocument);
	}

	@Override
	public final String getLocalName() {
		return "svg";
	}

	@Override
	public final void paint(DrawingPanel gc, boolean highlighted) {
		if (children != null) {
			final Enumeration elements = children.elements();
			while (elements.hasMoreElements()) {
				Node child = (Node) elements.nextElement();
				// Child nodes that are not NamedElements, such as text nodes, are skipped.
				if (child instanceof NamedElement)
					((NamedElement) child).draw(gc, highlighted);
			}
		}
		if (overlay != null)
			overlay.draw(gc, highlighted);
	}
}
