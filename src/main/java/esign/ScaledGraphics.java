/*
 * Paints through another Graphics2 at a zoom: each coordinate, size and line width given to it is
 * multiplied by the zoom and floored before the call is passed on, while colors, fonts and alpha
 * pass through unchanged. scale multiplies the zoom. save and restore keep the zoom and line width
 * in step with the wrapped graphics' own save and restore calls, and dispose unwinds any saves
 * that are still open.
 */
package esign;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;

/**
 * Graphics that paint on other graphics with all coordinates and sizes multiplied by a zoom.
 */
public final class ScaledGraphics extends Graphics2
{
	private final Graphics2 g;
	/**
	 * Product of every factor given to scale, or the value brought back by restore.
	 */
	private double zoom = 1.0;
	/**
	 * The width as callers set it, before zooming; the wrapped graphics holds the zoomed width.
	 */
	private int lineWidth = 1;
	/** The states pushed through this graphics and not yet popped. */
	private int depth;
	/** Zoom and line width at each state pushed through this graphics. */
	private final ArrayDeque<double[]> states = new ArrayDeque<>();

	public ScaledGraphics(Graphics2 g)
	{
		this.g = g;
	}

	public final void scale(double factor)
	{
		zoom *= factor;
		// The stored width is zoomed again and passed on, so a width of 2 at zoom 1.5 is drawn 3
		// wide.
		g.setLineWidth(z(lineWidth));
	}

	/** Clips to the rectangle, given in the coordinates of the wrapped graphics. */
	public final void clipRect(IntRect r)
	{
		// Unlike clipTo, this rectangle is not zoomed.
		g.clipTo(new Rectangle2(r.x, r.y, r.width, r.height));
	}

	private int z(int v)
	{
		// Floors rather than truncates, so negative values round down: at zoom 1.5, 3 gives 4 and
		// -3 gives -5.
		return (int)Math.floor(v * zoom);
	}

	private int[] z(int[] points)
	{
		int[] result = new int[points.length];
		for (int i = 0; i < points.length; i++)
			result[i] = z(points[i]);
		return result;
	}

	private Shape z(Shape shape)
	{
		// Scales about the origin like the integer coordinates, but keeps fractional values.
		return AffineTransform.getScaleInstance(zoom, zoom).createTransformedShape(shape);
	}

	@Override public final void clipTo(Rectangle2 r) { g.clipTo(new Rectangle2(z(r.x), z(r.y), z(r.width), z(r.height))); }
	@Override
	public final void dispose()
	{
		// Restores the wrapped graphics once for each save still open through this graphics.
		for (; depth > 0; depth--)
			g.restore();
	}


	@Override public final void drawDashedRect(int x, int y, int w, int h) { g.drawDashedRect(z(x), z(y), z(w), z(h)); }
	@Override public final void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(z(x1), z(y1), z(x2), z(y2)); }
	@Override public final void drawOval(int x, int y, int w, int h) { g.drawOval(z(x), z(y), z(w), z(h)); }
	@Override public final void draw(Shape shape) { g.draw(z(shape)); }
	@Override public final void drawPolygon(int[] points) { g.drawPolygon(z(points)); }
	@Override public final void drawPolygon(PointList points) { drawPolygon(points.toIntArray()); }
	@Override public final void drawPolyline(int[] points) { g.drawPolyline(z(points)); }
	@Override public final void drawPolyline(PointList points) { drawPolyline(points.toIntArray()); }
	@Override public final void drawRect(int x, int y, int w, int h) { g.drawRect(z(x), z(y), z(w), z(h)); }
	@Override public final void fillOval(int x, int y, int w, int h) { g.fillOval(z(x), z(y), z(w), z(h)); }
	@Override public final void fill(Shape shape) { g.fill(z(shape)); }
	@Override public final void fillPolygon(int[] points) { g.fillPolygon(z(points)); }
	@Override public final void fillPolygon(PointList points) { fillPolygon(points.toIntArray()); }
	@Override public final void fillRect(int x, int y, int w, int h) { g.fillRect(z(x), z(y), z(w), z(h)); }

	@Override
	public final Rectangle2 getClip(Rectangle2 rect)
	{
		g.getClip(rect);
		// Maps the clip back into unzoomed coordinates: the location is floored and the size
		// rounded up, so at zoom 2 a clip 5 wide reads as 3.
		rect.x = (int)Math.floor(rect.x / zoom);
		rect.y = (int)Math.floor(rect.y / zoom);
		rect.width = (int)Math.ceil(rect.width / zoom);
		rect.height = (int)Math.ceil(rect.height / zoom);
		return rect;
	}

	@Override public final Font getFont() { return g.getFont(); }
	@Override public final int getLineWidth() { return lineWidth; }
	@Override
	public final void restore()
	{
		depth--;
		if (!states.isEmpty())
		{
			// Takes back the zoom and line width of the matching save; if none was pushed, only
			// the wrapped graphics is restored.
			double[] s = states.pop();
			zoom = s[0];
			lineWidth = (int)s[1];
		}
		g.restore();
	}


	@Override
	public final void save()
	{
		depth++;
		// Pushes before the wrapped graphics saves, so each restore here pops one entry and undoes
		// one save there.
		states.push(new double[] { zoom, lineWidth });
		g.save();
	}


	@Override public final void restoreState() { g.restoreState(); }
	@Override public final void setAlpha(int alpha) { g.setAlpha(alpha); }
	@Override public final void setBackgroundColor(Color color) { g.setBackgroundColor(color); }
	@Override public final void setClip(Rectangle2 r) { g.setClip(new Rectangle2(z(r.x), z(r.y), z(r.width), z(r.height))); }
	@Override public final void setFont(Font font) { g.setFont(font); }
	@Override public final void setColor(Color color) { g.setColor(color); }
	@Override public final void setLineJoin(int join) { g.setLineJoin(join); }

	@Override
	public final void setLineWidth(int width)
	{
		// Keeps the unzoomed width so that later scale calls can zoom it again; at zoom 0.5 a
		// width of 1 is passed on as 0.
		lineWidth = width;
		g.setLineWidth(z(width));
	}

	@Override public final void setXorMode(boolean xor) { g.setXorMode(xor); }
	@Override public final void translate(int x, int y) { g.translate(z(x), z(y)); }
}
