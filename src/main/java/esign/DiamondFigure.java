/*
 * Polyline model preset to a diamond inside a 60 by 60 box. Each point edit fires a "points"
 * change with null old and new values, so listeners simply read the list again.
 */
package esign;

public class DiamondFigure extends PolylineModel {

	public DiamondFigure() {
		super();
		points = new PointList();
		points.addPoint(30, 0);
		points.addPoint(60, 30);
		points.addPoint(30, 60);
		points.addPoint(0, 30);
	}

	public final void setPointFigure(int i, ItemKey point) {
		points.setPoint(point, i);
		firePropertyChange("points", null, null);
	}

	public final void removePoint(int i) {
		points.removePoint(i);
		firePropertyChange("points", null, null);
	}

	public final void insertPoint(int i, ItemKey point) {
		points.insertPoint(point, i);
		firePropertyChange("points", null, null);
	}

}
