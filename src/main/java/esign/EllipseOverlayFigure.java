package esign;

import java.awt.geom.Ellipse2D;

/**
 * An elliptical overlay shape, created from the shapes palette; its points are derived from the ellipse.
 */
public class EllipseOverlayFigure extends PolylineModel {

	public EllipseOverlayFigure() {
		shape = new Ellipse2D.Double(0, 0, 60, 40);
	}
}
