package esign;

/**
 * A growing point list of a shape model.
 */
public class PointList extends Element2
{
	public PointList()
	{
		super(4);
	}

	/** Returns the coordinates as interleaved x/y array. */
	public final int[] toIntArray()
	{
		int[] a = new int[size * 2];
		System.arraycopy(data, 0, a, 0, a.length);
		return a;
	}
}
