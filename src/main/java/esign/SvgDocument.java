/*
 * DOM document that maps SVG tag names to this package's element classes and holds a separate
 * group for interaction handles, created on demand. createElement builds each element with a null
 * name and this document as owner. Tags it does not recognise go to the base Document.
 */
package esign;

import com.belretra.xml.DOMException;
import com.belretra.xml.Document;
import com.belretra.xml.Element;

public final class SvgDocument extends Document {
  public String url;
  public GroupNode controlLayer;

  public final SvgRootElement getSvgRoot() {
    return (SvgRootElement) getDocumentElement();
  }
  
  /** The layer of the interaction handles, drawn above the document. */
  public final GroupNode getControlLayer() {
    // Created on the first call and reused after that, so all callers share one layer.
    if (controlLayer == null)
      controlLayer = new GroupNode(null, this);
    return controlLayer;
  }

  @Override
  public final Element createElement(String name) throws DOMException {  	
    if (name != null) {
      if (name.equals("svg")) {
        return new SvgRootElement(null, this);
      } else if (name.equals("g")) {
        return new GroupNode(null, this);
      } else if (name.equals("rect")) {
    		return new RectElement(null, this);
      } else if (name.equals("circle")) {
    		return new CircleShape(null, this);
      } else if (name.equals("ellipse")) {
  			return new EllipseElement(null, this);
      } else if (name.equals("line")) {
  			return new LineShape(null, this);
      } else if (name.equals("polyline")) {
    		return new PolylineShape(null, this);
      } else if (name.equals("polygon")) {
    		return new PolygonElement(null, this);
      } else if (name.equals("text")) {
  			return new TextElement(null, this);
      } else if (name.equals("image")) {
    		return new ImageShape(null, this);
      }
      return super.createElement(name);
    }
    // Only a null name reaches this line; it raises a DOMException instead of going to the base
    // class.
    throw new DOMException((short) 5, "createElement failed, invalid tag name");
  }
}
