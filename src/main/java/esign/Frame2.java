package esign;

/**
 * A rectangle that also keeps its exact location (primaryTotal = x, secondaryTotal = y) as doubles.
 */
public class Frame2 extends IntRect
{
	public double primaryTotal, secondaryTotal;

	public Frame2()
	{
	}

	public Frame2(IntRect r)
	{
		super(r);
		primaryTotal = r.x;
		secondaryTotal = r.y;
	}

	/** Returns the integer rectangle. */
	public final IntRect getRect()
	{
		return copy();
	}
}
