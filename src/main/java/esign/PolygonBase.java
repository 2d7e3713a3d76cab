package esign;

/**
 * A rectangle shape; base of the ellipse shape.
 */
public class PolygonBase extends PolylineModel
{
	public PolygonBase()
	{
		this(new PointList());
		points.addPoint(0, 0);
		points.addPoint(60, 0);
		points.addPoint(60, 60);
		points.addPoint(0, 60);
	}

	public PolygonBase(PointList points)
	{
		this.points = points;
	}

	public final void setPoint(int index, Position p)
	{
		points.setPoint(p, index);
		firePropertyChange("points", null, null);
	}

	/** Completes a shape read from storage. */
	public final void postUnmarshal()
	{
		finish();
	}
}
