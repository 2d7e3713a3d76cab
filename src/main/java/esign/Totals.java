package esign;

/**
 * A point that also keeps its exact coordinates (primaryTotal = x, secondaryTotal = y) as doubles.
 */
public final class Totals extends Position
{
	public double primaryTotal, secondaryTotal;

	public Totals(int x, int y)
	{
		super(x, y);
		primaryTotal = x;
		secondaryTotal = y;
	}

	/** Sets the integer coordinates from the exact ones. */
	public void recompute()
	{
		x = (int) Math.floor(primaryTotal + 1.0E-9);
		y = (int) Math.floor(secondaryTotal + 1.0E-9);
	}
}
