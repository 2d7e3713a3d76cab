package esign;

/**
 * A vertex of a contour (Polygon2), together with the edge to its successor; the crossing links and labels are used by
 * the boolean operations of PolygonRegion.
 */
public final class PolygonVertex
{
    public int x, y;
    public PolygonVertex next = this;
    public PolygonVertex prev = this;
    public EdgeLink link;           // crossing link of the edge towards prev
    public EdgeLink oppositeLink;   // crossing link of the edge towards next
    private int flags;              // bits 0-2: label, bit 4: marked
    private boolean first;          // belongs to the first operand

    public PolygonVertex(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void unlink()
    {
        prev.next = next;
        next.prev = prev;
        next = prev = this;
    }

    public void insertAfter(PolygonVertex v)
    {
        prev = v;
        next = v.next;
        v.next.prev = this;
        v.next = this;
    }

    public String identityString()
    {
        return super.toString() + "(" + x + "," + y + ")";
    }

    public void setFlag(int mask, int bits)
    {
        flags = (flags & ~mask) | (bits & mask);
    }

    public int getLabel()
    {
        return flags & 7;
    }

    public void setLabel(int label)
    {
        setFlag(7, label);
    }

    public void mark()
    {
        flags |= 0x10;
    }

    public boolean isMarked()
    {
        return (flags & 0x10) != 0;
    }

    public void setFirst(boolean first)
    {
        this.first = first;
    }

    public boolean isFirst()
    {
        return first;
    }
}
