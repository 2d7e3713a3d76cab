/*
 * Abstract drawing surface for figures. Subclasses supply the primitive operations: draw, fill,
 * clip, font, colour, line and translate. The final methods at the end adapt IntRect, Position and
 * other argument forms onto those primitives, so callers need not unpack them. Every clip query
 * goes through getClip, which takes a Rectangle2 and returns one.
 */
package esign;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;

/**
 * The drawing interface of figures: draws and fills in figure coordinates, with a
 * clip, a translation and a state that can be saved and restored.
 */
public abstract class Graphics2
{
	public abstract void clipTo(Rectangle2 rect);
	public abstract void dispose();
	public abstract void drawDashedRect(int x, int y, int width, int height);
	public abstract void drawLine(int x1, int y1, int x2, int y2);
	public abstract void drawOval(int x, int y, int width, int height);
	public abstract void draw(Shape shape);
	public abstract void drawPolygon(int inPoints[]);
	public abstract void drawPolygon(PointList points);
	public abstract void drawPolyline(int inPoints[]);
	public abstract void drawPolyline(PointList points);
	public abstract void drawRect(int x, int y, int width, int height);
	public abstract void fillOval(int x, int y, int width, int height);
	public abstract void fill(Shape shape);
	public abstract void fillPolygon(int inPoints[]);
	public abstract void fillPolygon(PointList points);
	public abstract void fillRect(int x, int y, int width, int height);
	public abstract Rectangle2 getClip(Rectangle2 rect);
	public abstract Font getFont();
	public abstract int getLineWidth();
	public abstract void restore();
	public abstract void save();
	public abstract void restoreState();
	public abstract void setAlpha(int alpha);
	public abstract void setBackgroundColor(Color color);
	public abstract void setClip(Rectangle2 rect);
	public abstract void setFont(Font font);
	public abstract void setColor(Color color);
	public abstract void setLineJoin(int join);
	public abstract void setLineWidth(int lineWidth);
	public abstract void setXorMode(boolean xor);
	public abstract void translate(int x, int y);

	/**
	 * Being final, this always reports whatever the subclass's getClip returns for the given
	 * rectangle.
	 */
	public final Rectangle2 getClipBounds(Rectangle2 rect)
	{
		return getClip(rect);
	}

	/**
	 * Reads the clip into a fresh Rectangle2, copies its four fields into the caller's IntRect and
	 * returns that same IntRect. The plain assignments to int fields compile only because
	 * Rectangle2's coordinates are themselves ints.
	 */
	public final IntRect getClipBounds(IntRect rect)
	{
		Rectangle2 r = getClip(new Rectangle2());
		rect.x = r.x;
		rect.y = r.y;
		rect.width = r.width;
		rect.height = r.height;
		return rect;
	}

	public final void setAntialias(boolean on)
	{
		setAlpha(on ? 1 : 0);
	}

	public final void setLineStyle(int style)
	{
		setLineJoin(style);
	}

	public final void setForegroundColor(Color color)
	{
		setColor(color);
	}

	public final void drawRect(IntRect r)
	{
		drawRect(r.x, r.y, r.width, r.height);
	}

	/**
	 * Wraps the integer rectangle in a new Rectangle2, so subclasses only need to implement the
	 * Rectangle2 form of setClip.
	 */
	public final void setClip(IntRect r)
	{
		setClip(new Rectangle2(r.x, r.y, r.width, r.height));
	}

	public final void fillRect(IntRect r)
	{
		fillRect(r.x, r.y, r.width, r.height);
	}

	public final void translate(Position p)
	{
		translate(p.x, p.y);
	}
}
