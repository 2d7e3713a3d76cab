package esign;

/**
 * Insets of a figure: the space left free on each side.
 */
public class Extent
{
	public int left, top, right, bottom;

	/** Creates insets of the same size on all sides. */
	public Extent(int all)
	{
		left = top = right = bottom = all;
	}

	public final int getWidth()
	{
		return left + right;
	}

	public final int getHeight()
	{
		return top + bottom;
	}
}
