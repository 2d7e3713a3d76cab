package esign;

/**
 * Index arithmetic on the points of a closed polygon.
 */
public final class PolygonIndices
{
	/** Returns the point index that the index stands for, counted round the polygon. */
	public static int resolve(Element2 polygon, int index)
	{
		return (index % polygon.size + polygon.size) % polygon.size;
	}
}
