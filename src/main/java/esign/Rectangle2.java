package esign;

import java.awt.Rectangle;
import java.io.Serializable;

public class Rectangle2 implements Cloneable, Serializable, Scalable2, Translatable
{

    public int x;
    public int y;
    public int width;
    public int height;

    public static final Rectangle2 EMPTY = new Rectangle2();

    public Rectangle2()
    {
    }

    public Rectangle2(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rectangle2(ItemKey topLeft, Dimension2 bounds)
    {
        this(topLeft.x, topLeft.y, bounds.width, bounds.height);
    }

    /**
     * Construct a new rectangle bounded by the two corners.
     */
    public Rectangle2(Position d1, Position d2)
    {
        x = Math.min(d1.x, d2.x);
        y = Math.min(d1.y, d2.y);

        width = Math.abs(d2.x - d1.x) + 1;
        height = Math.abs(d2.y - d1.y) + 1;
    }

    /**
     * @return the x coordinate of the line whose vertical extent is the same as this rectangle and is contiguous with its right-hand edge.
     */
    public final int right()
    {
        return (x + width);
    }

    /**
     * @return the y coordinate of the line whose horizontal extent is the same as this rectangle and is contiguous with its bottom edge.
     */
    public final int bottom()
    {
        return (y + height);
    }

    /**
     * @return the top-left corner of this rectangle
     */
    public final ItemKey topLeft()
    {
        return new ItemKey(x, y);
    }

    /**
     * @return the top-right corner of this rectangle
     */
    public final ItemKey topRight()
    {
        return new ItemKey(right(), y);
    }

    /**
     * @return the center point of this rectangle
     */
    public final ItemKey center()
    {
        return new ItemKey(x + width / 2, y + height / 2);
    }

    /**
     * @return the size of this rectangle
     */
    public final Dimension2 size()
    {
        return new Dimension2(width, height);
    }


    public Rectangle2 copy()
    {
        try
        {
            return (Rectangle2)clone();
        }
        catch (CloneNotSupportedException cantHappen)
        {
            return new Rectangle2(this);
        }
    }

    public Rectangle2(Rectangle2 r)
    {
        this(r.x, r.y, r.width, r.height);
    }

    public Rectangle2(Rectangle r)
    {
        this(r.x, r.y, r.width, r.height);
    }

    public final Rectangle2 setRect(Rectangle2 r)
    {
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
        return this;
    }

    public final Rectangle2 scaleBy(double s)
    {
        return scaleBy(s, s);
    }

    public final Rectangle2 scaleBy(double s1, double s2)
    {
        int ox = x;
        int oy = y;

        x = (int)Math.floor(x * s1);
        y = (int)Math.floor(y * s2);

        width = (int)Math.ceil((ox + width) * s1) - x;
        height = (int)Math.ceil((oy + height) * s2) - y;

        return this;
    }

    /**
     * @return true if this rectangle intersects the specified rectangle. two rectangles intersect if their intersection is nonempty
     */
    public final boolean intersects(Rectangle2 r)
    {
        if (r.x < x + width && r.y < y + height && r.x + r.width > x && r.y + r.height > y)
            return (true);
        return (false);
    }

    /**
     * Returns true if point is inside this rectangle
     */
    public final boolean containsPoint(final Position p)
    {
        return contains(p.x, p.y);
    }

    /**
     * @return true if this rectangle contains the rectangle specified.
     */
    public final boolean containsRect(Rectangle2 r)
    {
        if (!(x <= r.x && y <= r.y && right() >= r.right() && bottom() >= r.bottom()))
            return (false);
        return (true);
    }

    public final boolean contains(int X1, int Y1)
    {
        if ((Y1 < y) || (Y1 >= y + height) || (X1 < x) || (X1 >= x + width))
            return (false);

        return (true);
    }

    /**
     * Set to the largest rectangle contained in itself and in r2
     */
    public final Rectangle2 intersect(Rectangle2 r2)
    {
        int nx1;
        int nx2;

        nx1 = Math.max(x, r2.x);
        nx2 = Math.min(x + width, r2.x + r2.width);

        int ny1;
        int ny2;

        ny1 = Math.max(y, r2.y);
        ny2 = Math.min(y + height, r2.y + r2.height);

        if (nx2 - nx1 >= 0 && ny2 - ny1 >= 0)
        {
            x = nx1;
            y = ny1;
            width = nx2 - nx1;
            height = ny2 - ny1;
        }
        else
            x = y = height = width = 0;
        return this;
    }

    /**
     * set to minimum rectangle containing itself and r2
     */
    public final Rectangle2 union(Rectangle2 r)
    {
        if (r == null)
            return this;
        return unionWith(r.x, r.y, r.width, r.height);
    }

    public final Rectangle2 unionWith(int x2, int y2, int w2, int h2)
    {
        int x0 = Math.max(x + width, x2 + w2);
        int y0 = Math.max(y + height, y2 + h2);
        x = Math.min(x, x2);
        y = Math.min(y, y2);
        width = x0 - x;
        height = y0 - y;
        return this;
    }

    /**
     * Add the coordinate x,y to this rectangle.
     */
    public final void include(ItemKey p)
    {
        extendTo(p.x, p.y);
    }

    public final Rectangle2 extendTo(int newx, int newy)
    {
        if (newx < x)
        {
            width += x - newx;
            x = newx;
        }
        else
        {
            if (newx >= x + width)
                width = newx + 1 - x;
        }
        if (newy < y)
        {
            height += y - newy;
            y = newy;
        }
        else
        {
            if (newy >= y + height)
                height = newy + 1 - y;
        }
        return this;
    }

    public final boolean isEmpty()
    {
        return (width <= 0 || height <= 0);
    }

    public int hashCode()
    {
        int tot = x + height + 1;
        tot *= y + width + 1;
        tot = tot ^ x;
        tot = tot ^ y;
        return (tot);
    }

    public final Rectangle2 grow(int dx, int dy)
    {
        return inset(-dx, -dy);
    }

    public final Rectangle2 inset(int dx, int dy)
    {
        x += dx;
        width -= dx + dx;
        y += dy;
        height -= dy + dy;
        return this;
    }

    public final Rectangle2 moveBy(int xDel, int yDel)
    {
        x += xDel;
        y += yDel;
        return this;
    }

    public final Rectangle2 setLocation(int x1, int y1)
    {
        x = x1;
        y = y1;
        return this;
    }

    /**
     * Moves this rectangle's origin to p.
     */
    public final Rectangle2 copyLocation(final ItemKey p)
    {
        x = p.x;
        y = p.y;
        return this;
    }

    /**
     * Sets the width and height of this rectangle.
     */
    public final Rectangle2 setSize(int w, int h)
    {
        width = w;
        height = h;
        return this;
    }

    public final Rectangle2 copySize(final Dimension2 c)
    {
        width = c.width;
        height = c.height;
        return this;
    }

    public Rectangle2 addSize(final Dimension2 c)
    {
        width += c.width;
        height += c.height;
        return this;
    }

    public final Rectangle2 resizeBy(int dw, int dh)
    {
        width += dw;
        height += dh;
        return this;
    }

    public Rectangle2 translate(final ItemKey p)
    {
        x += p.x;
        y += p.y;
        return this;
    }

    public final int outcode(final Position p)
    {
        // bit flags: 8 left, 16 right, 1 above, 4 below; 0 when inside
        int cod = 0;

        if (containsPoint(p))
            return (0);
        if (p.x < x)
            cod = 8;
        else
            if (p.x >= x + width)
                cod = 16;
        if (p.y < y)
            cod |= 1;
        else
            if (p.y >= y + height)
                cod |= 4;
        return (cod);
    }

    public final Rectangle2 inflated(Extent c)
    {
        return new Rectangle2(this).inflate(c);
    }

    public final Rectangle2 inflate(Extent c)
    {
        x -= c.left;
        y -= c.top;
        height += c.getHeight();
        width += c.getWidth();
        return this;
    }

    public final Rectangle2 deflated(Extent c)
    {
        Rectangle2 r2 = new Rectangle2(this);
        return r2.deflate(c);
    }

    /**
     * Shrinks this rectangle by c; does nothing when c is null.
     * @return this rectangle
     */
    public Rectangle2 deflate(Extent c)
    {

        if (c == null)
            return this;

        x += c.left;
        y += c.top;
        width -= c.getWidth();
        height -= c.getHeight();
        return this;
    }

    public final Rectangle2 translated(final ItemKey p)
    {
        return new Rectangle2(this).translate(p);
    }

    public final Rectangle2 resizedBy(int dx, int dy)
    {
        return new Rectangle2(this).resizeBy(dx, dy);
    }

    public final Rectangle2 grown(int dx, int dy)
    {
        return new Rectangle2(this).grow(dx, dy);
    }

    public String toString()
    {
        String rval;
        rval = ("Rectangle(" + x + ", " + y + ", " + width + ", " + height + ")");
        return (rval);
    }

    /**
     * Test whether two rectangles are equivalent.
     * @param o this objects x, y, width, and height get tested if it is a Rectangle2
     */
    public boolean equals(Object o)
    {
        if (o == this)
            return (true);
        if (o instanceof Rectangle2)
        {
            Rectangle2 a = (Rectangle2)o;
            if (x != a.x || y != a.y || width != a.width || height != a.height)
                return (false);
            return (true);
        }
        return (false);
    }

    /**
     * Scale this Rectangle by n, for a zoom operation.
     */
    @Override
    public void setZoom(double n)
    {
        scaleBy(n);
    }

    /**
     * Move this Rectangle by x and y
     */
    @Override
    public void scrollTo(int x, int y)
    {
        moveBy(x, y);
    }
}
