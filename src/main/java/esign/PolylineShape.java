/*
 * Represents an SVG polyline whose vertices sit in a PolygonShape, which is drawn directly and
 * also serves as the clip reference. setPoints broadcasts "points", and that broadcast refreshes
 * layout and marks the stroke dirty before the superclass handles it.
 */
package esign;

import com.belretra.xml.Document;

import java.util.Hashtable;

public class PolylineShape extends SvgGraphicElement
{
  public PolygonShape polyline;
  
  public PolylineShape() {
    this.polyline = new PolygonShape();
    this.clipReference = this.polyline;
  }
  
  public PolylineShape(final String name, final Document document) {
    super(name, document);
    this.polyline = new PolygonShape();
    this.clipReference = this.polyline;
  }
  
  @Override
  public String getLocalName() {
    return "polyline";
  }
  
  @Override
  public final void paint(final DrawingPanel drawingPanel, final boolean repaintPending) {
    drawingPanel.drawShape(this.polyline);
  }
  
  @Override
  public final void broadcast(final NamedElement source, final String attribute) {
    if (attribute.equals("points")) {
      this.refreshLayout();
      this.markStrokeDirty();
    }
    super.broadcast(source, attribute);
  }
  
  /**
   * Row 0 becomes the first coordinate array and row 1 the second; an array with fewer than two
   * rows throws ArrayIndexOutOfBoundsException.
   */
  public final void setPoints(final double[][] points) {
    this.polyline.setCoordinates(points[0], points[1]);
    this.broadcast(this, "points");
  }
  
  @Override
  public final boolean parseAttributes(final Hashtable hashtable) {
    String points;
    if ((points = (String)hashtable.get("points")) != null && points != null) {
      this.setPoints(SvgParser.parsePoints(points));
    }
    return super.parseAttributes(hashtable);
  }
}
