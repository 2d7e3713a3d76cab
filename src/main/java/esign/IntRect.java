/*
 * Mutable integer rectangle whose operations mostly change this object in place and return it, so
 * calls can be chained. copy, createBounds, getLocation and getSize return new objects instead.
 * The right and bottom edges are exclusive, and intersect and union work on those edges.
 */
package esign;

import java.io.Serializable;

/**
 * A mutable rectangle with integer coordinates.
 */
public class IntRect implements Serializable, Translatable
{
	/** A shared temporary rectangle; its value is never kept. */
	public static final IntRect EMPTY = new IntRect();

	public int x, y, width, height;

	public IntRect()
	{
	}

	public IntRect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public IntRect(IntRect r)
	{
		this(r.x, r.y, r.width, r.height);
	}

	public IntRect(Position location, Dimension2 size)
	{
		this(location.x, location.y, size.width, size.height);
	}

	public final IntRect copy()
	{
		return new IntRect(this);
	}

	public final IntRect setRect(IntRect r)
	{
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
		return this;
	}

	public final IntRect setLocation(int x, int y)
	{
		this.x = x;
		this.y = y;
		return this;
	}

	public final IntRect setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		return this;
	}

	public final int right()
	{
		return x + width;
	}

	public final int bottom()
	{
		return y + height;
	}

	public final Position getLocation()
	{
		return new Position(x, y);
	}

	public final Position getPosition()
	{
		return getLocation();
	}

	public final Dimension2 getSize()
	{
		return new Dimension2(width, height);
	}

	public final boolean isEmpty()
	{
		return width <= 0 || height <= 0;
	}

	public final boolean contains(int px, int py)
	{
		// Example: for (0,0,10,10), point 9,5 is inside and point 10,5 is outside.
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	/** Returns a copy whose size is changed by the given amounts. */
	public final IntRect createBounds(int dw, int dh)
	{
		return new IntRect(x, y, width + dw, height + dh);
	}

	/** Expands this rectangle on each side by the given amounts. */
	public final IntRect grow(int h, int v)
	{
		x -= h;
		y -= v;
		// Both opposite sides move, hence twice the amount: grow(2,3) on (10,10,20,20) gives
		// (8,7,24,26).
		width += 2 * h;
		height += 2 * v;
		return this;
	}

	/** Shrinks this rectangle by the given insets. */
	public final IntRect inflate(Extent e)
	{
		// Moves the corner out by the left and top insets and adds the extent's width and height;
		// deflate below exactly reverses this for the same Extent.
		x -= e.left;
		y -= e.top;
		width += e.getWidth();
		height += e.getHeight();
		return this;
	}

	public final IntRect deflate(Extent e)
	{
		x += e.left;
		y += e.top;
		width -= e.getWidth();
		height -= e.getHeight();
		return this;
	}

	public final IntRect moveBy(int dx, int dy)
	{
		x += dx;
		y += dy;
		return this;
	}

	public final IntRect translate(Position p)
	{
		return moveBy(p.x, p.y);
	}

	/** Grows the size of this rectangle by the given amounts (the size change of a resize). */
	public final IntRect scale(Dimension2 d)
	{
		width += d.width;
		height += d.height;
		return this;
	}

	public final IntRect intersect(IntRect r)
	{
		int x1 = Math.max(x, r.x), y1 = Math.max(y, r.y);
		int x2 = Math.min(right(), r.right()), y2 = Math.min(bottom(), r.bottom());
		// Rectangles with no overlap become (0,0,0,0), while ones sharing only an edge give a
		// zero-width or zero-height result. Example: (0,0,10,10) with (5,5,10,10) gives (5,5,5,5).
		if (x2 < x1 || y2 < y1)
			return setRect(new IntRect());
		return setRect(new IntRect(x1, y1, x2 - x1, y2 - y1));
	}

	public final IntRect union(int rx, int ry, int rw, int rh)
	{
		// The far edges are taken before x and y change, because right() and bottom() read the old
		// x and y. Empty rectangles are not skipped: (10,10,5,5) united with (0,0,0,0) becomes
		// (0,0,15,15).
		int x2 = Math.max(right(), rx + rw), y2 = Math.max(bottom(), ry + rh);
		x = Math.min(x, rx);
		y = Math.min(y, ry);
		width = x2 - x;
		height = y2 - y;
		return this;
	}

	public final IntRect union(IntRect r)
	{
		return union(r.x, r.y, r.width, r.height);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof IntRect)) return false;
		IntRect r = (IntRect)o;
		return r.x == x && r.y == y && r.width == width && r.height == height;
	}

	@Override
	public int hashCode()
	{
		// Mixes the four fields with factor 31, so rectangles that are equal by equals always get
		// equal hashes.
		return ((x * 31 + y) * 31 + width) * 31 + height;
	}

	@Override
	public String toString()
	{
		return "IntRect(" + x + ", " + y + ", " + width + ", " + height + ")";
	}
}
