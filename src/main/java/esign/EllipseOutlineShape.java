/*
 * Turns a shape into an ellipse outline when a rotation can be derived from its first point array.
 * The points are mapped back through the inverse rotation to read a width and height. An ellipse
 * of that size at the origin is then flattened through the rotation into a path. Without a
 * rotation, the superclass conversion is used.
 */
package esign;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;

public final class EllipseOutlineShape extends NestedShape {
  @Override
public final Shape toModelShape(Shape shape) {
    double[][] points;
    Shape result;
    AffineTransform transform;
    double[] coords = (points = this.toPointArray(shape))[0];
    result = null;
    // If createRotation returns null, result stays null and the superclass conversion runs.
    if((transform = createRotation(coords)) != null) {
      try {
        AffineTransform inverse;
        (inverse = transform.createInverse()).transform(coords, 0, coords, 0, coords.length / 2);
        // After undoing the rotation, the x of the second point serves as width and the y of the
        // third point as height.
        double width = coords[2];
        double height = coords[5];
        Ellipse2D.Double ellipse;
        // Passing the rotation to the iterator puts the ellipse back in the rotated frame. A
        // flatness of 0.005 replaces the curves with straight segments.
        PathIterator iterator = (ellipse = new Ellipse2D.Double(0.0D, 0.0D, width, height)).getPathIterator(transform, 0.005D);
        GeneralPath path;
        (path = new GeneralPath(iterator.getWindingRule())).append(iterator, false);
        result = path;
      } catch (NoninvertibleTransformException e) {
        throw new RuntimeException(e);
      }
    }
    if(result != null) {
      return result;
    } else {
      return super.toModelShape(shape);
    }
  }
}
