/*
 * SVG rect element whose geometry lives in one DoubleRectangle. Each setter changes one field and
 * broadcasts that attribute's name. broadcast refreshes layout and marks the stroke dirty for the
 * four geometry names before passing the notice up. parseAttributes reads x, y, width and height
 * from the table through those same setters.
 */
package esign;

import com.belretra.xml.Document;

import java.util.Hashtable;

public final class RectElement extends SvgGraphicElement {
    public DoubleRectangle rectangle = new DoubleRectangle();

	public RectElement() {
		// Both constructors make the rectangle itself the clip reference, so clipping follows
		// later geometry changes.
		clipReference = rectangle;
	}

	public RectElement(String name, Document factory) {
		super(name, factory);
		clipReference = rectangle;
	}
	
	@Override
	public final String getLocalName() {
		return "rect";
	}

	@Override
	public final void paint(DrawingPanel painter, boolean selected) {
		painter.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}
	
    @Override
    public final void broadcast(NamedElement emitter, String local) {
        if (local.equals("x") || local.equals("y") || local.equals("width") || local.equals("height")) {
        	refreshLayout();
        	markStrokeDirty();
        }
        super.broadcast(emitter, local);
    }
	
	public final void setX(double x) {
		rectangle.x = x;
		broadcast(this, "x");
	}
	
	public final void setY(double y) {
		rectangle.y = y;
		broadcast(this, "y");
	}
	
	public final void setWidth(double width) {
		// A negative width is dropped without notice: the old value stays and nothing is
		// broadcast. Zero is accepted.
		if (width >= 0.0d) {
			rectangle.width = width;
			broadcast(this, "width");
		}
	}
		
	public final void setHeight(double height) {
		if (height >= 0.0d) {
			rectangle.height = height;
			broadcast(this, "height");
		}
	}
	
	@Override
	public final boolean parseAttributes(Hashtable attributes) {
		String value;
		if ((value = (String) attributes.get("x")) != null) {
			// Double.valueOf throws NumberFormatException on malformed text before
			// super.parseAttributes gets to run.
			setX(Double.valueOf(value).doubleValue());
		} 			
		if ((value = (String) attributes.get("y")) != null) {
			setY(Double.valueOf(value).doubleValue());			
		}
		if ((value = (String) attributes.get("width")) != null) {
			setWidth(Double.valueOf(value).doubleValue());			
		}
		if ((value = (String) attributes.get("height")) != null) {
			setHeight(Double.valueOf(value).doubleValue());			
		}
		return super.parseAttributes(attributes);
	}
}
