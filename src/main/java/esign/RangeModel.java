package esign;

/**
 * The range a viewport can be scrolled over in one direction: from the minimum to the maximum, of which the
 * extent is visible.
 */
public final class RangeModel
{
	public int minimum, extent, maximum;

	public void update(int minimum, int extent, int maximum)
	{
		this.minimum = minimum;
		this.extent = extent;
		this.maximum = maximum;
	}
}
