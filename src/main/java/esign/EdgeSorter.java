/*
 * Work runs in three passes inside sort. Every edge of the first operand is tested against every
 * edge of the second, and each common point is recorded under the vertex the edge leaves from.
 * Each edge then gets new vertices at those points, placed in order of distance from its origin.
 * Last, all vertices are grouped by exact coordinate, and each group that holds vertices of both
 * operands is joined into one ring of links by PolygonRegion.linkEdge.
 */
package esign;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Intersects the edges of the two operands of a PolygonRegion operation: splits crossing and overlapping edges at
 * their common points and links the vertices of both operands that meet in one point.
 */
public final class EdgeSorter
{
    /**
     * Only the first count entries are read; an entry belongs to the first operand when its start
     * vertex says so, and points are sought only between edges of different operands.
     */
    public void sort(SortEntry[] edges, int count)
    {
        HashMap<PolygonVertex, ArrayList<long[]>> splits = new HashMap<PolygonVertex, ArrayList<long[]>>();
        ArrayList<SortEntry> first = new ArrayList<SortEntry>(), second = new ArrayList<SortEntry>();
        for (int i = 0; i < count; i++)
            (edges[i].start.isFirst() ? first : second).add(edges[i]);
        for (SortEntry a : first)
            for (SortEntry b : second)
                intersect(a, b, splits);
        ArrayList<PolygonVertex> all = new ArrayList<PolygonVertex>();
        for (int i = 0; i < count; i++)
        {
            // The origin is start for a forward edge and end otherwise, the same vertex add uses
            // as the map key, so this finds the points recorded for the edge; the edge runs from
            // here to v.next.
            PolygonVertex v = edges[i].forward ? edges[i].start : edges[i].end;
            PolygonVertex end = v.next;
            ArrayList<long[]> pts = splits.get(v);
            if (pts != null)
            {
                final PolygonVertex o = v;
                // The points of one edge lie along it, so the sum of x and y distances from the
                // origin grows along the edge and gives the order the new vertices must follow: on
                // an edge from (0,0) to (6,3), (2,1) with 3 sorts before (4,2) with 6.
                pts.sort((a, b) -> Long.compare(dist(o, a), dist(o, b)));
                PolygonVertex at = v;
                for (long[] p : pts)
                {
                    // A point equal to the last vertex placed (the origin, or the same point found
                    // by two crossings) or to the edge's end already has a vertex, so no
                    // zero-length edge is made.
                    if ((p[0] == at.x && p[1] == at.y) || (p[0] == end.x && p[1] == end.y))
                        continue;
                    PolygonVertex n = new PolygonVertex((int) p[0], (int) p[1]);
                    n.setFlag(0xFF, 5);
                    n.setFirst(v.isFirst());
                    n.insertAfter(at);
                    at = n;
                }
            }
            // The walk takes the origin and every inserted vertex but stops before end, so each
            // vertex is collected once, by the edge that leaves it.
            for (; v != end; v = v.next)
                all.add(v);
        }
        HashMap<Long, ArrayList<PolygonVertex>> points = new HashMap<Long, ArrayList<PolygonVertex>>();
        // x fills the high 32 bits and y, masked to its unsigned low 32 bits, the rest, so
        // distinct integer points get distinct keys: (1, 2) gives 0x100000002.
        for (PolygonVertex v : all)
            points.computeIfAbsent(((long) v.x << 32) ^ (v.y & 0xFFFFFFFFL), k -> new ArrayList<PolygonVertex>()).add(v);
        for (ArrayList<PolygonVertex> group : points.values())
        {
            boolean a = false, b = false;
            for (PolygonVertex v : group)
            {
                a |= v.isFirst();
                b |= !v.isFirst();
            }
            // A point reached by one operand only is no meeting point and gets no links.
            if (!a || !b)
                continue;
            // links[0] is the head of this point's ring; a fresh array per group keeps the rings
            // of different points apart.
            EdgeLink[] links = new EdgeLink[1];
            for (PolygonVertex v : group)
                PolygonRegion.linkEdge(links, v);
        }
    }

    private static long dist(PolygonVertex o, long[] p)
    {
        return Math.abs(p[0] - o.x) + Math.abs(p[1] - o.y);
    }

    private static void add(HashMap<PolygonVertex, ArrayList<long[]>> splits, SortEntry e, long x, long y)
    {
        splits.computeIfAbsent(e.forward ? e.start : e.end, k -> new ArrayList<long[]>()).add(new long[] {x, y});
    }

    private static boolean within(SortEntry e, long x, long y)
    {
        return Math.min(e.start.x, e.end.x) <= x && x <= Math.max(e.start.x, e.end.x)
            && Math.min(e.start.y, e.end.y) <= y && y <= Math.max(e.start.y, e.end.y);
    }

    private static void intersect(SortEntry a, SortEntry b, HashMap<PolygonVertex, ArrayList<long[]>> splits)
    {
        // Edges whose boxes do not touch cannot meet; the test is inclusive, so edges that only
        // share an endpoint go on.
        if (Math.max(a.start.x, a.end.x) < Math.min(b.start.x, b.end.x) || Math.max(b.start.x, b.end.x) < Math.min(a.start.x, a.end.x)
            || Math.max(a.start.y, a.end.y) < Math.min(b.start.y, b.end.y) || Math.max(b.start.y, b.end.y) < Math.min(a.start.y, a.end.y))
            return;
        long px = a.start.x, py = a.start.y, rx = a.end.x - px, ry = a.end.y - py;
        long qx = b.start.x, qy = b.start.y, sx = b.end.x - qx, sy = b.end.y - qy;
        // With a = p + t·r and b = q + u·s, the common point has t = tn/d and u = un/d. For a from
        // (0,0) to (4,0) and b from (2,-2) to (2,2): d = 16, tn = un = 8, so t = u = 0.5 and the
        // point is (2, 0).
        long d = rx * sy - ry * sx;
        long tn = (qx - px) * sy - (qy - py) * sx;
        long un = (qx - px) * ry - (qy - py) * rx;
        // Zero d means parallel edges; when tn is also zero they lie on one line, and an endpoint
        // inside the other edge's box is then on that edge and splits it.
        if (d == 0)
        {
            if (tn != 0)
                return;   // parallel, not on one line
            PolygonVertex[] ends = {a.start, a.end, b.start, b.end};
            for (int k = 0; k < 4; k++)
            {
                SortEntry other = k < 2 ? b : a;
                if (within(other, ends[k].x, ends[k].y))
                    add(splits, other, ends[k].x, ends[k].y);
            }
            return;
        }
        // Flipping all three signs makes d positive, so 0 ≤ t, u ≤ 1 can be tested on the
        // numerators without dividing.
        if (d < 0)
        {
            d = -d; tn = -tn; un = -un;
        }
        if (tn < 0 || tn > d || un < 0 || un > d)
            return;
        long x = px + Math.round((double) rx * tn / d);
        long y = py + Math.round((double) ry * tn / d);
        add(splits, a, x, y);
        add(splits, b, x, y);
    }
}
