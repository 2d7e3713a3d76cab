package esign;

/**
 * A figure drawn as a polyline through its points, e.g. a connection.
 */
public class PolylineComponent extends FigureContainer
{
	public PointList points = new PointList();
}
