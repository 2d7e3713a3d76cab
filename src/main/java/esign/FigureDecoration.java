package esign;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * The arrow head at the end of a line: a triangle 7 pixels long and 6 wide, pointing along the last segment.
 */
public class FigureDecoration
{
	/** Fills the arrow head with its tip at the point, pointing away from the reference point. */
	public void paint(Graphics2 graphics, Position tip, Position reference)
	{
		Path2D.Double triangle = new Path2D.Double();
		triangle.moveTo(0, 0);
		triangle.lineTo(-7, 3);
		triangle.lineTo(-7, -3);
		triangle.closePath();
		AffineTransform t = AffineTransform.getTranslateInstance(tip.x, tip.y);
		t.rotate(Math.atan2(tip.y - reference.y, tip.x - reference.x));
		graphics.fill(t.createTransformedShape(triangle));
	}
}
