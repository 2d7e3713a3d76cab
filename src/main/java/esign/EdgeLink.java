package esign;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One edge leaving a crossing point: the crossing points of a boolean operation keep a ring of these links,
 * sorted counter-clockwise by the direction (dx, dy) of the edge.
 */
public final class EdgeLink
{
    public PolygonVertex edge;
    public PolygonVertex partner;   // shared edge of the other operand
    public EdgeLink next, prev;
    public int dx, dy;
    private boolean backward, valid, first;

    public void setBackward(boolean b) { backward = b; }
    public boolean isBackward() { return backward; }
    public void setValid(boolean b) { valid = b; }
    public boolean isValid() { return valid; }
    public void setFirst(boolean b) { first = b; }
    public boolean isFirst() { return first; }

    /** Drops this link from its vertex. */
    public void remove()
    {
        if (backward)
            edge.link = null;
        else
            edge.oppositeLink = null;
    }

    /** Sorts the list starting at list[0] (linked by next, ending with null) counter-clockwise by direction. */
    public static void sort(EdgeLink[] list)
    {
        ArrayList<EdgeLink> all = new ArrayList<EdgeLink>();
        for (EdgeLink l = list[0]; l != null; l = l.next)
            all.add(l);
        Collections.sort(all, (a, b) -> {
            int ha = a.half(), hb = b.half();
            if (ha != hb)
                return ha - hb;
            long c = (long) a.dx * b.dy - (long) a.dy * b.dx;
            return c > 0 ? -1 : c < 0 ? 1 : 0;
        });
        EdgeLink last = null;
        for (int i = all.size() - 1; i >= 0; i--)
        {
            all.get(i).next = last;
            last = all.get(i);
        }
        list[0] = last;
    }

    private int half()
    {
        return (dy < 0 || (dy == 0 && dx < 0)) ? 1 : 0;
    }
}
