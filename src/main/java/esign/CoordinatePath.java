/*
 * Holds a closed polygon both as parallel x and y arrays and as an even-odd Path2D built from
 * them, and answers every Shape query from that path. setPoints rebuilds the path from scratch,
 * and addPoint grows the arrays and goes through setPoints, so the arrays and the path stay in
 * step.
 */
package esign;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * A closed polygon with double precision coordinates.
 */
public class CoordinatePath implements Shape, Cloneable
{
	protected Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
	/**
	 * setPoints stores the arrays it is given, not copies of them.
	 */
	private double[] xs = new double[0], ys = new double[0];

	public final void setPoints(double[] x, double[] y)
	{
		xs = x;
		ys = y;
		path.reset();
		// The loop runs over x.length, so y must be at least as long as x.
		for (int i = 0; i < x.length; i++)
		{
			if (i == 0) path.moveTo(x[i], y[i]);
			else path.lineTo(x[i], y[i]);
		}
		// With no points the path stays empty; otherwise the last point is joined back to the
		// first.
		if (x.length > 0) path.closePath();
	}

	public final void addPoint(double x, double y)
	{
		// With three points, both arrays are copied to length four and the new point goes into
		// index 3.
		double[] nx = Arrays.copyOf(xs, xs.length + 1), ny = Arrays.copyOf(ys, ys.length + 1);
		nx[xs.length] = x;
		ny[ys.length] = y;
		setPoints(nx, ny);
	}

	@Override
	public Object clone()
	{
		try
		{
			CoordinatePath p = (CoordinatePath)super.clone();
			// A shallow clone would share the path with this object, so the path is cloned; the
			// arrays stay shared.
			p.path = (Path2D.Double)path.clone();
			return p;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}

	public Rectangle getBounds() { return path.getBounds(); }
	public Rectangle2D getBounds2D() { return path.getBounds2D(); }
	public boolean contains(double x, double y) { return path.contains(x, y); }
	public boolean contains(Point2D p) { return path.contains(p); }
	public boolean intersects(double x, double y, double w, double h) { return path.intersects(x, y, w, h); }
	public boolean intersects(Rectangle2D r) { return path.intersects(r); }
	public boolean contains(double x, double y, double w, double h) { return path.contains(x, y, w, h); }
	public boolean contains(Rectangle2D r) { return path.contains(r); }
	public PathIterator getPathIterator(AffineTransform at) { return path.getPathIterator(at); }
	public PathIterator getPathIterator(AffineTransform at, double flatness) { return path.getPathIterator(at, flatness); }
}
