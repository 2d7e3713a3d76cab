package esign;

/**
 * A rectangular overlay shape, created from the shapes palette.
 */
public class RectangleOverlayFigure extends PolylineModel {

	public RectangleOverlayFigure() {
		points.addPoint(0, 0);
		points.addPoint(60, 0);
		points.addPoint(60, 40);
		points.addPoint(0, 40);
	}
}
