/*
 * Represents an SVG line whose endpoints sit in one DoubleLine object that is also the clip
 * reference. Each coordinate setter stores its field and then broadcasts the attribute name. For
 * endpoint attributes, broadcast refreshes layout and marks the stroke dirty before the superclass
 * sees the change. parseAttributes sends the table values through these setters.
 */
package esign;

import com.belretra.xml.Document;

import java.util.Hashtable;

public final class LineShape extends SvgGraphicElement
{
  public DoubleLine line;
  
  public LineShape() {
    this.line = new DoubleLine();
    // The clip reference is the same DoubleLine object, so later endpoint writes show through it
    // without being assigned again.
    this.clipReference = this.line;
  }
  
  public LineShape(final String name, final Document document) {
    super(name, document);
    this.line = new DoubleLine();
    this.clipReference = this.line;
  }
  
  @Override
  public final String getLocalName() {
    return "line";
  }
  
  @Override
  public final void paint(final DrawingPanel drawingPanel, final boolean repaintPending) {
    drawingPanel.drawLine(this.line.x1, this.line.y1, this.line.x2, this.line.y2);
  }
  
  @Override
  public final void broadcast(final NamedElement source, final String attribute) {
    // Only the four endpoint attributes trigger relayout and stroke invalidation, but every
    // attribute still reaches the superclass below.
    if (attribute.equals("x1") || attribute.equals("y1") || attribute.equals("x2") || attribute.equals("y2")) {
      this.refreshLayout();
      this.markStrokeDirty();
    }
    super.broadcast(source, attribute);
  }
  
  public final void setX1(final double x1) {
    this.line.x1 = x1;
    this.broadcast(this, "x1");
  }
  
  public final void setY1(final double y1) {
    this.line.y1 = y1;
    this.broadcast(this, "y1");
  }
  
  public final void setX2(final double x2) {
    this.line.x2 = x2;
    this.broadcast(this, "x2");
  }
  
  public final void setY2(final double y2) {
    this.line.y2 = y2;
    this.broadcast(this, "y2");
  }
  
  @Override
  public final boolean parseAttributes(final Hashtable hashtable) {
    String x1;
    // An absent key leaves that coordinate as it is, and a non-numeric string makes Double.valueOf
    // throw NumberFormatException.
    if ((x1 = (String)hashtable.get("x1")) != null) {
      this.setX1(Double.valueOf(x1).doubleValue());
    }
    String y1;
    if ((y1 = (String)hashtable.get("y1")) != null) {
      this.setY1(Double.valueOf(y1).doubleValue());
    }
    String x2;
    if ((x2 = (String)hashtable.get("x2")) != null) {
      this.setX2(Double.valueOf(x2).doubleValue());
    }
    String y2;
    if ((y2 = (String)hashtable.get("y2")) != null) {
      this.setY2(Double.valueOf(y2).doubleValue());
    }
    return super.parseAttributes(hashtable);
  }
}
