package esign;

import com.belretra.xml.Document;

/**
 * A path element of straight segments, kept as a closed polygon.
 */
public final class PathElement extends PolygonElement
{
  public PathElement(final String name, final Document document) {
    super(name, document);
  }

  @Override
  public final String getLocalName() {
    return "path";
  }

  /** Returns the outline points as {xs, ys}. */
  public final double[][] getOutline() {
    return getPolygonPoints();
  }
}
