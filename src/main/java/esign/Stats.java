package esign;

/**
 * A rectangle that also keeps exact bounds as doubles: bi = x, bj = y, bh = width, bg = height.
 */
public final class Stats extends IntRect
{
	public double bi, bj, bh, bg;

	public Stats()
	{
	}

	public Stats(IntRect r)
	{
		super(r);
		bi = r.x;
		bj = r.y;
		bh = r.width;
		bg = r.height;
	}

	/** Grows the rectangle by the given size. */
	public void setDimension(Dimension2 d)
	{
		bh += d.width;
		bg += d.height;
		updateIntSize();
	}

	/** Sets the integer bounds from the exact ones. */
	public void updateIntSize()
	{
		x = (int) Math.floor(bi + 1.0E-9);
		y = (int) Math.floor(bj + 1.0E-9);
		width = (int) Math.floor(bi + bh + 1.0E-9) - x;
		height = (int) Math.floor(bj + bg + 1.0E-9) - y;
	}
}
