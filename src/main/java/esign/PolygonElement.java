package esign;

import com.belretra.xml.Document;

/**
 * The SVG polygon element: a closed PolylineShape.
 */
public class PolygonElement extends PolylineShape
{
  public PolygonElement(final String name, final Document document) {
    super(name, document);
    polyline.closed = true;
  }

  @Override
  public String getLocalName() {
    return "polygon";
  }

  public final void setPolygon(final double[][] points) {
    setPoints(points);
  }

  /** Returns the points as {xs, ys}. */
  public final double[][] getPolygonPoints() {
    return polyline.getCoordinates();
  }

  /** Sets the stroke width to factor * width. */
  public final void setStroke(final float factor, final double width) {
    setStrokeWidth(factor * width);
  }
}
