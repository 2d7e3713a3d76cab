package esign;

import java.awt.Point;
import java.io.Serializable;

/**
 * A mutable point with integer coordinates.
 */
public class Position implements Serializable, Translatable
{
	/** A shared temporary point; its value is never kept. */
	public static final Position SHARED = new Position();

	public int x;
	public int y;

	public Position()
	{
	}

	public Position(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public Position(Position p)
	{
		this(p.x, p.y);
	}

	public Position(Point p)
	{
		this(p.x, p.y);
	}

	public final Position copy()
	{
		return new Position(this);
	}

	public final Position copyFrom(Position p)
	{
		x = p.x;
		y = p.y;
		return this;
	}

	public final Position setLocation(int x, int y)
	{
		this.x = x;
		this.y = y;
		return this;
	}

	/** Moves this point by the given amounts and returns it. */
	public final Position offset(int dx, int dy)
	{
		x += dx;
		y += dy;
		return this;
	}

	/** Returns a new point with both coordinates negated. */
	/** Returns the distance to the point, rounded. */
	public final int distance(Position p)
	{
		return (int) Math.round(Math.hypot(p.x - x, p.y - y));
	}

	public final Position getNegated()
	{
		return new Position(-x, -y);
	}

	/** Returns the difference of this point and the given one as a new point. */
	public final Position subtract(Position p)
	{
		return new Position(x - p.x, y - p.y);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Position && ((Position)o).x == x && ((Position)o).y == y;
	}

	@Override
	public int hashCode()
	{
		return x * 31 + y;
	}

	@Override
	public String toString()
	{
		return "Position(" + x + ", " + y + ")";
	}
}
