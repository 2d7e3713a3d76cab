package esign;

/**
 * Defines access to an array of points.
 */
public interface PointSource extends ExtendedListener
{
	/**
	 * Returns the points.
	 *
	 * @return the point array
	 */
	public TypedNamed[] getPoints();

	/**
	 * Returns the number of points.
	 *
	 * @return the point count
	 */
	public int getPointCount();

	/**
	 * Sets the points.
	 */
	public void setPoints(TypedNamed[] values);

	/**
	 * Sets the point mode
	 */
	public void setPointMode(int mode);
}
