package esign;

import java.io.Serializable;

/**
 * A list of integer points, the corners of a polyline or polygon.
 */
public class Element2 implements Serializable
{
	/** The number of points. */
	public int size;
	/** x and y of each point, interleaved. */
	protected int[] data;

	public Element2(int capacity)
	{
		data = new int[Math.max(capacity, 1) * 2];
	}

	public final void addPoint(int x, int y)
	{
		insertPoint(new Position(x, y), size);
	}

	public final void insertPoint(Position p, int index)
	{
		if (size * 2 == data.length)
		{
			int[] bigger = new int[data.length * 2];
			System.arraycopy(data, 0, bigger, 0, data.length);
			data = bigger;
		}
		System.arraycopy(data, index * 2, data, index * 2 + 2, (size - index) * 2);
		data[index * 2] = p.x;
		data[index * 2 + 1] = p.y;
		size++;
	}

	public final void removePoint(int index)
	{
		System.arraycopy(data, index * 2 + 2, data, index * 2, (size - index - 1) * 2);
		size--;
	}

	public final void setPoint(Position p, int index)
	{
		data[index * 2] = p.x;
		data[index * 2 + 1] = p.y;
	}

	/** Copies the point at the index into the given position. */
	public final void getPoint(Position p, int index)
	{
		p.x = data[index * 2];
		p.y = data[index * 2 + 1];
	}

	public final Position pointAt(int index)
	{
		return new Position(data[index * 2], data[index * 2 + 1]);
	}

	/** Returns true if any of the points lies inside the rectangle. */
	public final boolean containsAny(Rectangle2 r)
	{
		for (int i = 0; i < size; i++)
			if (r.contains(data[i * 2], data[i * 2 + 1]))
				return true;
		return false;
	}

	public final IntRect getBounds()
	{
		if (size == 0) return new IntRect();
		IntRect r = new IntRect(data[0], data[1], 0, 0);
		for (int i = 1; i < size; i++)
			r.union(data[i * 2], data[i * 2 + 1], 0, 0);
		return r;
	}
}
