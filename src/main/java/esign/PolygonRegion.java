/*
 * Performs set operations (mode 0 union, 1 intersection, 2 difference, 3 exclusive or) on
 * polygonal regions whose coordinates are held as ints scaled by 10^SCALE. Each PolygonRegion is
 * one area in a circular doubly linked ring; its loops list starts with the outer loop, and every
 * later loop is a hole. combine normalizes copies of both operands, then computeOperation resets
 * edge state, sorts all edges, resolves coincident edges where loops meet, labels every edge
 * against the other operand, traces the edges the mode keeps into new loops and inserts holes
 * last. fromPolygons and fromRect build regions from doubles, and getPolylines, toArrays and
 * isSelfIntersecting read them back.
 */
package esign;

import com.belretra.util.Log;

import java.util.ArrayList;

public final class PolygonRegion
{
    /**
     * Number of decimal digits kept; scaleFactor is computed from it once when the class is
     * initialised, so assigning SCALE later leaves toFixed and fromFixed unchanged.
     */
    public       static           int         SCALE = 4;
    /**
     * 10^4 with the default SCALE; toFixed multiplies by it and fromFixed by its inverse.
     */
    private      static           double      scaleFactor = Math.pow( 10., SCALE);
    private      static           double      inverseScale = 1./scaleFactor;
    /**
     * Head of this area's loops, linked through Polygon2.next: the outer loop first (an inverted
     * loop, as includeLoop places it), then the holes.
     */
    public                        Polygon2    loops;
    /**
     * A new area is a ring of one; addArea splices areas into a ring, and every walk over the ring
     * stops on returning to its start.
     */
    public                        PolygonRegion    next = this;
    public                        PolygonRegion    prev = this;
    /**
     * One-element holder that fromPolygon reuses on each call; it keeps a reference to the last
     * polygon passed in.
     */
    private      static           double[][][] pending = new double[1][][];

    /**
     * Unlinks every other area of the ring, deleting each one's loops, then deletes this area's
     * loops.
     */
    private void delete()
    {
        PolygonRegion delnext;
        while( (delnext = next) != this)
        {
            (delnext.prev.next = delnext.next).prev = delnext.prev;
            delnext.clear();
        }
        delnext.clear();
    }

    /**
     * Advances the head before deleting each loop, so loops ends as null.
     */
    private void clear()
    {
        Polygon2 delnext;
        PolygonRegion delthis = this;
        while( (delnext = delthis.loops) != null)
        {
            delthis.loops = delnext.next;
            delnext.delete();
        }
    }


    public final PolygonRegion normalize()
    {
        // Builds a new ring with the same areas from copied loops, leaving this ring untouched;
        // combine relies on that when it deletes the normalized operands afterwards. Each copy
        // goes through includeLoop, so an inverted copy opens a new area and any other joins the
        // area whose outer loop contains it.
        PolygonRegion  delnext = this;
        PolygonRegion[] cwloop = new PolygonRegion[1];
        do {
            // rebuild the loops of this area from copies of them
            PolygonRegion[] newloops = new PolygonRegion[1];
            Polygon2 box = delnext.loops;
            while( box != null)
            {
                Polygon2 copy = box.copy( true);
                includeLoop( newloops, copy);
                box = box.next;
            }
            // add the rebuilt area to the result under construction
            addArea( cwloop, newloops[0]);
        } while( (delnext = delnext.next) != this);
        return( cwloop[0]);
    }

    // mode 0: union, 1: intersection, 2: difference, 3: exclusive or
    public static PolygonRegion combine( PolygonRegion p1, PolygonRegion p2, int mode)
    {
        // Null operands short-cut the work: with p2 null, union, difference and exclusive or give
        // a normalized copy of p1 and intersection gives null; with p1 null, union and exclusive
        // or give a copy of p2, while intersection and difference give null. Otherwise the
        // operation runs on normalized copies, so the caller's regions are not relabelled, and the
        // copies are deleted once the result is built.
        PolygonRegion    p1norm = null;
        PolygonRegion    p2norm = null;
        
        if( p1 == null && p2 == null)
            return( null);
        if( p2 == null)
        {
            if( p1 == null || !(mode == 2 || mode == 3 || mode == 0))
                return( null);
            return( p1.normalize());
        }
        if( p1 == null)
        {
            if( mode == 3 || mode == 0)
                return( p2.normalize());
            return( null);
        }
        
        if( p1 != null)
        if( (p1norm = p1.normalize()) == null)
            return( null);

        if( p2 != null)
        if( (p2norm = p2.normalize()) == null)
        {
            p1norm.delete();
            return( null);
        }
        PolygonRegion pResult = computeOperation( p1norm, p2norm, mode);
        p1norm.delete();
        p2norm.delete();
        
        return( pResult);
    }

    private void resetEdges( boolean isFirst)
    {
        // Clears state left by an earlier operation: loop direction flags become 2, later replaced
        // by 3 in resolveCoincidences or by 0 or 1 in labelLoop; edge labels become 5, which
        // labelEdges treats as not yet labelled; links are dropped and each edge records whether
        // it belongs to the first operand.
        PolygonRegion delnext = this;
        do {
            Polygon2 pline = delnext.loops;
            while( pline != null)
            {
                // initialize data for computeOperation
                pline.setFlagBits( 0xFF, 2);
                PolygonVertex pEdge = pline.head;
                do {
                    pEdge.setFlag( 0xFF, 5);
                    pEdge.setFirst( isFirst);
                    pEdge.link = pEdge.oppositeLink = null;
                } while( (pEdge = pEdge.next) != pline.head);
                pline = pline.next;
            }
        } while( (delnext = delnext.next) != this);
    }

    public static void linkEdge( EdgeLink[] links, PolygonVertex edge)
    {
        // Gives an edge two EdgeLinks in the circular list headed by links[0]: the forward one
        // (oppositeLink) is appended at the tail and the backward one (link) just before it, so a
        // first call on an empty list yields the two-element ring link, oppo. An edge that already
        // has a link is left as it is, so repeated calls add nothing.
        if( edge.link != null)
            return;
        EdgeLink link = new EdgeLink();
        EdgeLink oppo = new EdgeLink();
        link.setBackward( true);
        link.setValid( false);
        oppo.setBackward( false);
        oppo.setValid( false);
        oppo.edge    = edge;
        link.edge    = edge;
        if( links[0] == null)
        {
            oppo.prev = oppo;
            oppo.next = oppo;
            links[0] = oppo;
        }
        else
        {
            oppo.prev = links[0].prev;
            oppo.prev.next = oppo;
            oppo.next = links[0];
            oppo.next.prev = oppo;
        }
        link.prev = oppo.prev;
        link.prev.next = link;
        link.next = oppo;
        link.next.prev = link;
        edge.link         = link;
        edge.oppositeLink = oppo;
    }

    private static void assignEdgeCounts( PolygonRegion poly)
    {
        // Stores each loop's vertex count in count, which appendPoints uses to size its list; a
        // rectangle loop gets 4.
        PolygonRegion delnext = poly;
        do {
            Polygon2 box = delnext.loops;
            while( box != null)
            {
                // count number of points in loop:
                PolygonVertex pEdge = box.head;
                int ecnt = 0;
                do {
                    ecnt++;
                } while( (pEdge = pEdge.next) != box.head);
                box.count = ecnt;
                box = box.next;
            }
        } while( (delnext = delnext.next) != poly);
    }
    
    private static PolygonRegion computeOperation( PolygonRegion p1, PolygonRegion p2, int mode)
    {
        // Both operands' edges are marked by operand (p1 first, p2 not) and entered in one array,
        // p1's before p2's, one SortEntry per edge; ecount matches the entries fillSortKeys writes
        // because edgeCount walks the same loops in the same order.
        PolygonRegion[] parea   = new PolygonRegion[1];
        SortEntry[]    sortmem = null;
        int         ecount;

        // setup edges, stored in links p1 and p2 without copying edge
        // data
        p1.resetEdges( true);
        p2.resetEdges( false);
        ecount = p1.edgeCount() + p2.edgeCount();
        sortmem = new SortEntry[ecount];
        int i = 0;
        while( i < ecount)
            sortmem[i++] = new SortEntry();

        // setup array to sort, edges of both polygons one after the other:
        int[] apos = { 0};
        p1.fillSortKeys( sortmem, apos);
        p2.fillSortKeys( sortmem, apos);

        // sort all the edges
        EdgeSorter q2sort = new EdgeSorter();
        // The sorted array is not read again here; runOperation works from the links held on the
        // vertices.
        q2sort.sort( sortmem, ecount);

        // build the result of the set operation
        runOperation( p1, p2, parea, mode);
        // Counts are refreshed on the operand copies after the traversal.
        assignEdgeCounts( p1);
        assignEdgeCounts( p2);
        return( parea[0]);
    }

    private static void runOperation( PolygonRegion p1, PolygonRegion p2, PolygonRegion[] rarea, int mode)
    {
        // Order matters: coincident edges are merged or dropped first so labelling sees one ring
        // per crossing point, both operands are labelled before any edge is collected because
        // matchEdge on one operand's links can test the other operand's edge labels, and holes
        // wait in hlist until every outer loop exists.
        Polygon2[] hlist = new Polygon2[1];

        // merge intersecting edges of same length and direction:
        p1.resolveCoincidences();
        p2.resolveCoincidences();

        // label all edges of each polygon against the other one:
        labelAgainst( p1, p2);
        labelAgainst( p2, p1);

        // collect edges, depending on label and the set operation
        // take just the results:
        collectArea( p1, rarea, hlist, mode);
        collectArea( p2, rarea, hlist, mode);
        flushLoops( rarea, hlist);
    }

    private static boolean isBefore( int x1, int y1, int x2, int y2)
    {
        // Orders points by x, then y: (1,5) is before (2,0) and (1,2) before (1,3); equal points
        // are not before each other.
        return( (x1 < x2 || (x1 == x2 && y1 < y2)));
    }
    
    private static boolean isCoincident( EdgeLink e)
    {
        // True when the link after e leaves the point with exactly the same vector and belongs to
        // the same operand, i.e. two edges of one polygon overlapping from here; a null e or last
        // element gives false.
        if( e == null || e.next == null)
            return( false);
        EdgeLink e2 = e.next;
        return( (e.dx == e2.dx && e.dy == e2.dy && e.isFirst() == e2.isFirst()));
    }

    private void fillSortKeys( SortEntry[] sortmem, int[] apos)
    {
        // Writes one entry per edge at apos[0], shared across the calls for both operands, so that
        // start is the endpoint isBefore puts first and forward tells whether that matches vertex
        // order; the edge from (5,0) to (2,3) gets start (2,3) and forward false.
        PolygonRegion delnext = this;
        do {
            Polygon2 pline = delnext.loops;
            while( pline != null)
            {
                PolygonVertex pEdge = pline.head;
                do {
                    SortEntry sm = sortmem[apos[0]];
                    apos[0]++;
                    if( sm.forward = isBefore( pEdge.x, pEdge.y, pEdge.next.x, pEdge.next.y))
                    {
                        sm.start = pEdge;
                        sm.end = pEdge.next;
                    }
                    else
                    {
                        sm.end = pEdge;
                        sm.start = pEdge.next;
                    }
                } while( (pEdge = pEdge.next) != pline.head);
                pline = pline.next;
            }
        } while( (delnext = delnext.next) != this);
    }

    private int edgeCount()
    {
        // Counts vertices over every loop of every area in the ring; in a closed loop this equals
        // the number of edges.
        int cnt = 0;
        PolygonRegion delnext = this;
        do {
            Polygon2 pline = delnext.loops;
            while( pline != null)
            {
                PolygonVertex pEdge = pline.head;
                do {
                    cnt++;
                } while( (pEdge = pEdge.next) != pline.head);
                pline = pline.next;
            }
        } while( (delnext = delnext.next) != this);
        return( cnt);
    }

    /**
     * Label 4 matches none of the matchEdge tests, so collectLoop never starts a chain on a
     * detached edge, and it makes labelEdges fall back to a point test for the following edge. A
     * backward link stands for the edge arriving at its vertex, which is named by the previous
     * vertex, so that vertex is relabelled.
     */
    private static void detachEdge( EdgeLink link)
    {
        // relabel the edge of the link and drop the link from it
        if( link.isBackward())
        {
            link.edge.prev.setLabel( 4);
            link.edge.link = null;
        }
        else
        {
            link.edge.setLabel( 4);
            link.edge.oppositeLink = null;
        }
    }

    private void resolveCoincidences()
    {
        // Each ring of links meeting at a vertex is processed once: the first vertex to reach it
        // sorts it and marks the surviving links valid, so any vertex reaching that ring later
        // only flags its loop with direction 3, meaning labelEdges must label the loop edge by
        // edge.
        PolygonRegion delnext = this;
        do {
            Polygon2 pline = delnext.loops;
            // lets see if there are intersections with other edges in
            // our corresponding area:
            while( pline != null)
            {
                PolygonVertex pEdge = pline.head;
                do {
                    if( pEdge.link == null && pEdge.oppositeLink == null)
                        continue;
                    EdgeLink joint = pEdge.link == null? pEdge.oppositeLink: pEdge.link;
                    // get a head element of a linked list of crossing
                    // points:
                    if( pEdge.link != null && pEdge.oppositeLink != null
                        && pEdge.oppositeLink.next == pEdge.link && pEdge.oppositeLink.prev == pEdge.link)
                    {
                        // A ring made of only this vertex's own two links meets no other edge, so
                        // the links are dropped and this vertex does not flag the loop.
                        pEdge.link = pEdge.oppositeLink = null;
                        continue;
                    }
                    if( joint.isValid())
                    {
                        pline.setDirection( 3);
                        continue;
                    }
                    EdgeLink walk = joint;
                    // fill in local edges as key for sort criteria
                    do {
                        // dx, dy become the vector from this vertex to the far end of the link's
                        // edge: the previous vertex for a backward link, the next one for a
                        // forward link. Two links with equal vectors are edges that overlap
                        // exactly from this point, which isCoincident and mergeEdges test.
                        PolygonVertex contra = walk.isBackward()? walk.edge.prev: walk.edge.next;
                        walk.dx = contra.x - pEdge.x;
                        walk.dy = contra.y - pEdge.y;
                        walk.setFirst( walk.edge.isFirst());
                    } while( (walk = walk.next) != joint);
                    EdgeLink sorted;
                    {
                        EdgeLink pNext;
                        // make non-circular double linked list of that set
                        // of edges
                        (pNext = walk).prev.next = null;
                        // sort the elements
                        EdgeLink[] lnk = {pNext};
                        // The ring was opened by cutting the link before walk, which is back at
                        // joint; EdgeLink.sort hands the new head back through lnk[0].
                        EdgeLink.sort( lnk);
                        pNext= lnk[0];
                        // pHead is a dummy head so a pair at the front is removed by the same
                        // pPrev.next update as any other. Removing a coincident pair relabels both
                        // edges 4 and skips both links; sorted links A, B, C with A and B
                        // coincident leave only C.
                        EdgeLink pHead = new EdgeLink();
                        pHead.next  = pNext;
                        EdgeLink pPrev = pHead;
                        // find coincident edges and join them together
                        while( (pNext = pPrev.next) != null)
                        {
                            if( !isCoincident( pNext))
                                pPrev = pNext;
                            else
                            {
                                pline.setDirection( 3);
                                detachEdge( pNext);
                                detachEdge( pNext.next);
                                pPrev.next = pNext.next.next;
                            }
                        }
                        sorted = pHead.next;
                    }
                    // Every link may have gone in coincident pairs, leaving nothing at this
                    // vertex.
                    if( sorted == null)
                        continue;
                    // Exactly two remaining links are both removed; with three or more, each is
                    // marked valid, the prev pointers left stale by removals are restored, and the
                    // list is closed into a ring again.
                    if( sorted.next.next == null)
                    {// only two links left, remove both
                        sorted.remove();
                        sorted.next.remove();
                    }
                    else
                    {
                        pline.setDirection( 3);
                        // there are still links, so lets make a
                        // circular list again:
                        EdgeLink last;
                        for( last = sorted; last.next != null; last = last.next)
                        {
                            last.setValid( true);
                            last.next.prev = last;
                        }
                        sorted.prev = last;
                        last.next = sorted;
                    }
                } while( (pEdge = pEdge.next) != pline.head);
                pline = pline.next;
            }
        } while( (delnext = delnext.next) != this);
    }

    private static boolean mergeEdges( EdgeLink lj1, EdgeLink lj2)
    {
        // Equal vectors mean the two operands' edges overlap. Equal backward flags mean both run
        // the same way (label 2), differing flags mean opposite ways (label 3); a backward link's
        // edge is named by edge.prev. Each edge's forward link takes the other as partner, so
        // traceChain marks both when it walks one and the overlapping copy is not traced again.
        int tt;
        PolygonVertex pEdgeA;
        PolygonVertex pEdgeB;

        if( lj1.dx == lj2.dx && lj1.dy == lj2.dy)
        {
            if( lj1.isBackward() == lj2.isBackward())
            {
                tt = 2;
                if( lj1.isBackward())
                {
                    pEdgeA = lj1.edge.prev;
                    pEdgeB = lj2.edge.prev;
                }
                else
                {
                    pEdgeA = lj1.edge;
                    pEdgeB = lj2.edge;
                }
            }
            else
            {
                tt = 3;
                if( lj1.isBackward())
                {
                    pEdgeA = lj1.edge.prev;
                    pEdgeB = lj2.edge;
                }
                else
                {
                    pEdgeA = lj1.edge;
                    pEdgeB = lj2.edge.prev;
                }
            }
            pEdgeA.setLabel( tt);
            pEdgeB.setLabel( tt);
            // list has at least one element, take it:
            if( pEdgeA.oppositeLink != null)
                pEdgeA.oppositeLink.partner =  pEdgeB;
            if( pEdgeB.oppositeLink != null)
                pEdgeB.oppositeLink.partner =  pEdgeA;
            return( true);
        }
        return( false);
    }

    private static boolean classifyEdge( PolygonVertex pEdge, EdgeLink lj0)
    {
        // Looks forward and backward round the ring from lj0 for the nearest link of the other
        // operand, lj1 and lj2. Without one the edge is left for labelEdges to label. An exact
        // overlap with either neighbour gives 2 or 3 through mergeEdges; otherwise the edge is
        // labelled 0 (inside) when lj1 is backward and lj2 forward, and 1 (outside) otherwise.
        EdgeLink lj1  = null;
        EdgeLink lj2  = null;
        EdgeLink lj   = lj0.next;
        
        while( lj != lj0)
        {
            if( lj.isFirst() != lj0.isFirst())
            {
                lj1 = lj;
                break;
            }
            lj = lj.next;
        }
        if( lj1 == null)
        {
            return( false);
        }
        lj = lj0.prev;
        while( lj != lj0)
        {
            if( lj.isFirst() != lj0.isFirst())
            {
                lj2 = lj;
                break;
            }
            lj = lj.prev;
        }

        if( mergeEdges( lj0, lj1) || mergeEdges( lj0, lj2))
        {
            return( true);
        }

        pEdge.setLabel( (lj1.isBackward() && !lj2.isBackward())? 0: 1);
        return( true);
    }

    private static void labelEdges( Polygon2 loopa, PolygonRegion poly)
    {
        // Only edges still labelled 5 are handled; the rest keep labels such as 2 or 3 from
        // mergeEdges or 4 from detachEdge. The link used describes this edge at a crossing: the
        // forward link on its start vertex or the backward link on its end vertex. Other edges
        // inherit the previous edge's label, and only after an unlabelled or detached edge is the
        // start vertex tested with contains, giving 0 inside and 1 outside.
        PolygonVertex pEdge = loopa.head;
        do {
            EdgeLink    lj;
            int tt;
            switch( tt = pEdge.getLabel())
            {
                default:
                    break;

                case 5:
                    // edge not labeled yet
                    lj = null;
                    if( pEdge.oppositeLink != null)
                        lj = pEdge.oppositeLink;
                    else if( pEdge.next.link != null)
                        lj = pEdge.next.link;
                    // continue jumps to the loop condition, so a classified edge moves straight on
                    // to the next vertex.
                    if( lj != null && classifyEdge( pEdge, lj))
                        continue;
                    if( (tt = pEdge.prev.getLabel()) == 5 || tt == 4)
                        tt = poly.contains( pEdge.x, pEdge.y)? 0: 1;
                    pEdge.setLabel( tt);
                    break;
            }
        } while( (pEdge = pEdge.next) != loopa.head);
    }

    private static void labelLoop( Polygon2 loopa, PolygonRegion poly)
    {
        // A loop without crossings is treated as lying on one side of the other operand, so one
        // encloses test sets its direction to 1 (inside) or 0 (outside) for all its edges at once.
        if( loopa.getDirection() == 3)
        {
            labelEdges( loopa, poly);
            return;
        }
        // classify entire loop. Entire loop belongs to same area
        // no matter if it would have holes:
        loopa.setFlagBits( 3, poly.encloses( loopa)? 1: 0);
    }
    
    private static void labelAgainst( PolygonRegion p1, PolygonRegion p2)
    {
        // Labels every loop of every area of p1 against the whole region p2.
        PolygonRegion delnext  = p1;
        do {
            Polygon2 loop = delnext.loops;
            while( loop != null)
            {
                labelLoop( loop, p2);
                loop = loop.next;
            }
        } while( (delnext = delnext.next) != p1);
    }

    private static boolean matchEdgeUnion( PolygonVertex pEdge, int[] orient)
    {
        int tt;
        // Union keeps edges outside the other operand (1) and overlaps running the same way (2),
        // both walked forward.
        if( (tt = pEdge.getLabel()) == 1 || tt == 2)
        {
            orient[0] = 0;
            return( true);
        }
        return( false);
    }

    private static boolean matchEdgeIntersect( PolygonVertex pEdge, int[] orient)
    {
        int tt;
        // Intersection keeps edges inside the other operand (0) and overlaps running the same way
        // (2), walked forward.
        if( (tt = pEdge.getLabel()) == 0 || tt == 2)
        {
            orient[0] = 0;
            return( true);
        }
        return( false);
    }

    private static boolean matchEdgeDifference( PolygonVertex pEdge, int[] orient)
    {
        // The first operand keeps outside edges and opposite overlaps walked forward; the second
        // keeps inside edges and opposite overlaps walked backward, so its boundary is reversed
        // where it bounds the removed part.
        int tt = pEdge.getLabel();
        if( pEdge.isFirst())
        {
            if( tt == 1 || tt == 3)
            {
                orient[0] = 0;
                return( true);
            }
        }
        else if( tt == 0 || tt == 3)
        {
            orient[0] = 1;
            return( true);
        }
        return( false);
    }

    private static boolean matchEdgeXor( PolygonVertex pEdge, int[] orient)
    {
        int tt;
        // Exclusive or keeps outside edges forward and inside edges backward; overlaps (2 or 3)
        // match nothing.
        if( (tt = pEdge.getLabel()) == 1)
        {
            orient[0] = 0;
            return( true);
        }
        if( tt == 0)
        {
            orient[0] = 1;
            return( true);
        }
        return( false);
    }

    // checks if the edge given as argument 'pEdge' belongs to the result
    // of the set operation 'mode'; if so, the orientation of traversing
    // this edge is stored in orient[0] (0: forward, 1: backward)
    private static boolean matchEdge( int mode, PolygonVertex pEdge, int[] orient)
    {

        // Unknown modes match nothing; orient[0] is written only on a match, so callers read it
        // only after true.
        boolean       check = false;
        if( mode == 0)
        {
            check = matchEdgeUnion( pEdge, orient);
        }
        else if( mode == 1)
        {
            check = matchEdgeIntersect( pEdge, orient);
        }
        else if( mode == 2)
        {
            check = matchEdgeDifference( pEdge, orient);
        }
        else if( mode == 3)
        {
            check = matchEdgeXor( pEdge, orient);
        }
        return( check? true: false);
    }

    // at a crossing, switch to another edge that continues the result
    private static PolygonVertex nextChainEdge( PolygonVertex edge, int[] orient, int mode)
    {
        // Going forward, edge is the vertex just reached and its backward link stands for the edge
        // walked; going backward, its forward link does. Walking the ring backwards from that
        // link, the first link with a different vector whose edge the mode keeps is taken and
        // matchEdge sets orient for it; with no such link, or no links at all, the trace stays on
        // the current loop.
        EdgeLink start;
        if( (start = orient[0] == 0? edge.link: edge.oppositeLink) != null)
        {
            for( EdgeLink lj = start.prev; lj != start; lj = lj.prev)
            {
                if( (start.dx != lj.dx || start.dy != lj.dy)
                    && (lj.isBackward() && matchEdge( mode, lj.edge.prev, orient)
                        || !lj.isBackward() && matchEdge( mode, lj.edge, orient)))
                {
                    return( lj.edge);
                }
            }
        }
        return( edge);
    }

    private static void traceChain( PolygonVertex reg, Polygon2[] parea, int mode, int orient)
    {
        // ms is the vertex whose point is added next and last the vertex naming the edge being
        // walked: ms itself forward, its predecessor backward. Each step adds a point, marks the
        // edge and, for overlaps, its partner in the other operand, then moves on; the chain
        // closes when the next edge is already marked, as after returning to reg.
        PolygonVertex ms = reg;
        PolygonVertex last  = orient == 0? reg: reg.prev;
        int[] orbuf = new int[1];
        orbuf[0] = orient;
        do {
            Polygon2.addPoint( parea, ms.x, ms.y);
            last.mark();
            if( (last.getLabel() == 2 || last.getLabel() == 3) && last.oppositeLink != null
                && last.oppositeLink.partner != null)
            {
                last.oppositeLink.partner.mark();
            }
            ms = nextChainEdge( orbuf[0] == 0? ms.next: ms.prev, orbuf, mode);
            last = orbuf[0] == 0? ms: ms.prev;
        } while( !last.isMarked());
    }

    private static void collectLoop( Polygon2 loopa, PolygonRegion[] rarea, Polygon2[] hlist, int mode)
    {
        int tt;
        PolygonVertex pEdge;
        
        // Loops flagged 3 are traced from each unmarked matching edge; a backward trace starts at
        // pEdge.next so that walking prev covers pEdge first. A traced loop that normalize rejects
        // is deleted. Other loops are copied whole, reversed when the mode wants them backward.
        int[] orbuf = new int[1];
        if( (tt = loopa.getDirection()) == 3)
        {
            pEdge = loopa.head;
            do {
                if( pEdge.isMarked())
                    continue;
                if( !matchEdge( mode, pEdge, orbuf))
                    continue;
                Polygon2  pNew;
                Polygon2[] pnew = new Polygon2[1];
                traceChain( orbuf[0] == 0? pEdge: pEdge.next, pnew, mode, orbuf[0]);
                pNew = pnew[0];
                if( pNew.normalize())
                    pNew.release( rarea, hlist);
                else
                    pNew.delete();
            } while( (pEdge = pEdge.next) != loopa.head);
        }
        else if( matchLoop( mode, loopa, orbuf))
        {
            Polygon2 pNew = loopa.copy( false);
            if( !pNew.normalize())
            {
                pNew.delete();
                return;
            }
            if( orbuf[0] == 1)
                pNew.invert();
            pNew.release( rarea, hlist);
        }
    }

    private static void collectArea( PolygonRegion area, PolygonRegion[] yarea, Polygon2[] phlist, int mode)
    {
        PolygonRegion delnext = area;
        do {
            Polygon2 loop = delnext.loops;
            while( loop != null)
            {
                collectLoop( loop, yarea, phlist, mode);
                loop = loop.next;
            }
        } while( (delnext = delnext.next) != area);
    }

    // an inverted loop becomes the first loop, any other is appended
    private       void addLoop( Polygon2 pNew)
    {
        // An inverted loop becomes the head of loops, replacing whatever was there, so it is added
        // while the area is still empty; any other loop is appended after the last one, which
        // needs loops not to be null.
        if( pNew.isInverted())
            loops = pNew;
        else
        {
            Polygon2 q;
            for( q = loops; q.next != null; q = q.next){}
            q.next = pNew;
        }
    }

    private static void addArea( PolygonRegion[] list, PolygonRegion area)
    {
        // Splices area in before list[0], at the tail of the ring; a null area is ignored and an
        // empty list takes it as head.
        if( area != null)
        {
            if( list[0] == null)
                list[0] = area;
            else
            {
                (area.prev = list[0].prev).next = area;
                (area.next = list[0]).prev = area;
            }
        }
    }
    
    // insert loop into area
    public static boolean includeLoop( PolygonRegion[] yarea, Polygon2 loopNew)
    {
        // An inverted loop opens a new area. Any other loop is a hole and goes to the area whose
        // outer loop contains it; when several do, the one whose outer loop lies inside the others
        // wins. yarea must already hold an area; if no outer loop contains the hole it is logged,
        // left out and false returned.
        PolygonRegion target;
        if( loopNew.isInverted())
        {
            target = new PolygonRegion();
            addArea( yarea, target);
        }
        else
        {
            PolygonRegion p = yarea[0];
            target = null;
            do {
                if( !p.loops.containsPolygon( loopNew))
                    continue;
                if( target != null && !target.loops.containsPolygon( p.loops))
                    continue;
                target = p;
            } while( (p = p.next) != yarea[0]);
            if( target == null)
            {
                Log.log( "includeLine:found no area for hole");
                return( false);
            }
        }
        target.addLoop( loopNew);
        return( true);
    }

    // true if the point lies within the first loop of an area but not
    // within one of its holes
    public final boolean contains( int x, int y)
    {
        // For a square with a square hole, a point in the hole fails and a point between the two
        // squares passes; every area of the ring is tried.
        PolygonRegion delnext = this;
        do {
            Polygon2 loop = delnext.loops;
            if( loop.contains( x, y))
            {
                boolean c = false;
                while( (loop = loop.next) != null)
                {
                    if( loop.contains( x, y))
                    {
                        c = true;
                        break;
                    }
                }
                if( !c)
                    return( true);
            }
        } while( (delnext = delnext.next) != this);
        return( false);
    }

    private boolean encloses( Polygon2 loopb)
    {
        // Same test as contains, for a whole loop via containsPolygon: some outer loop holds it
        // and none of that area's holes does.
        PolygonRegion delnext = this;
        do {
            Polygon2 loopa = delnext.loops;
            if( loopa.containsPolygon( loopb))
            {
                boolean c = false;
                while( (loopa = loopa.next) != null)
                {
                    if( loopa.containsPolygon( loopb))
                    {
                        c = true;
                        break;
                    }
                }
                if( !c)
                    return( true);
            }
        } while( (delnext = delnext.next) != this);
        return( false);
    }

    private static void flushLoops( PolygonRegion[] rarea, Polygon2[] hlist)
    {
        // Holes gathered during collection are inserted only now, each cut from the hlist chain
        // first so it joins its area alone; with no result area they are all dropped after a log
        // line.
        if( hlist[0] == null)
            return;
        if( rarea[0] == null)
        {
            Log.log( "InsertHoles:area is empty, no hole can be created");
            return;
        }
        while( hlist[0] != null)
        {
            Polygon2 orig  = hlist[0].next;
            hlist[0].next   = null;
            includeLoop( rarea, hlist[0]);
            hlist[0]       = orig;
        }
    }

    private static boolean matchLoopUnion( Polygon2 tpar, int[] orient)
    {
        int dir;
        if( (dir = tpar.getDirection()) == 0)
        {
            orient[0] = 0;
            return( true);
        }
        return( false);
    }
    
    private static boolean matchLoopIntersect( Polygon2 tpar, int[] orient)
    {
        int dir;
        if( (dir = tpar.getDirection()) == 1)
        {
            orient[0] = 0;
            return( true);
        }
        return( false);
    }
    
    private static boolean matchLoopDifference( Polygon2 tpar, int[] orient)
    {
        int dir = tpar.getDirection();
        if( tpar.head.isFirst())
        {
            if( dir == 0)
            {
                orient[0] = 0;
                return( true);
            }
        }
        else if( dir == 1)
        {
            orient[0] = 1;
            return( true);
        }
        return( false);
    }
    
    private static boolean matchLoopXor( Polygon2 tpar, int[] orient)
    {
        int dir;
        if( (dir = tpar.getDirection()) == 0)
        {
            orient[0] = 0;
            return( true);
        }
        if( dir == 1)
        {
            orient[0] = 1;
            return( true);
        }
        return( false);
    }

    // check if loop is part of resulting set and in which orientation.
    private static boolean matchLoop( int mode, Polygon2 tpar, int[] orient)
    {
        // Whole loops follow the edge rules with direction 0 outside and 1 inside: union keeps
        // outside loops, intersection inside ones, difference outside loops of the first operand
        // forward and inside loops of the second reversed, exclusive or outside loops forward and
        // inside ones reversed. Unknown modes keep nothing.
        boolean tt = false;
        if( mode == 0)
        {
            tt = matchLoopUnion(tpar, orient);
        }
        else if( mode == 1)
        {
            tt = matchLoopIntersect(tpar, orient);
        }
        else if( mode == 2)
        {
            tt = matchLoopDifference( tpar, orient);
        }
        else if( mode == 3)
        {
            tt = matchLoopXor( tpar, orient);
        }
        return( tt);
    }

    public final static int toFixed( double d)
    {
        // Truncates toward zero: with SCALE 4, 1.23456 becomes 12345 and -1.23456 becomes -12345;
        // beyond about ±214748.3647 the product leaves int range and the cast clamps to
        // Integer.MAX_VALUE or MIN_VALUE.
        return( (int)(d*scaleFactor));
    }

    public final static double fromFixed( int i)
    {
        // 12345 becomes 1.2345, so a round trip drops digits past the fourth decimal.
        return( i*inverseScale);
    }
    
    private static void appendPoints( Polygon2 loop, ArrayList polyPoints)
    {
        // Walks prev from head, so points come in the reverse of next order, converted back to
        // doubles; count only sizes the list ahead.
        PolygonVertex edge = loop.head;
        polyPoints.ensureCapacity( polyPoints.size()+loop.count+1);
        do {
            polyPoints.add( new Vector2d( fromFixed( edge.x), fromFixed( edge.y)));
        } while( (edge = edge.prev) != loop.head);
    }

    public final ArrayList getPolylines()
    {
        // One point list per area. Each hole is joined by a bridge: the outer loop's first point,
        // the hole's points, then the hole's first point again; outer A, B, C with hole H1, H2, H3
        // gives A, B, C, A, H1, H2, H3, H1.
        ArrayList   polylinesResult = new ArrayList();
        PolygonRegion    poly = this;
        do {
            ArrayList polyPoints = new ArrayList();
            Polygon2    polyLoop = poly.loops;
            appendPoints( polyLoop, polyPoints);
            Vector2d rememberPoint = (Vector2d) polyPoints.get( 0);
            while( (polyLoop = polyLoop.next) != null)
            {
                polyPoints.add( rememberPoint);
                int polySize = polyPoints.size();
                appendPoints( polyLoop, polyPoints);
                polyPoints.add( polyPoints.get( polySize));
            }
            polylinesResult.add( polyPoints);
        } while( (poly = poly.next) != this);
        return( polylinesResult);
    }

    public final double[][][] toArrays()
    {
        // Covers only this area's loops, not the rest of the ring: results[k] holds loop k's
        // points as {x, y} pairs, the outer loop at k = 0.
        double[][][] results = null;
        PolygonRegion poly = this;
        ArrayList polys4the4loop = new ArrayList();
        Polygon2 polyloops = poly.loops;
        do {
            ArrayList polyPoints = new ArrayList();
            appendPoints( polyloops, polyPoints);
            polys4the4loop.add( polyPoints);
        } while( (polyloops = polyloops.next) != null);

        results = new double[polys4the4loop.size()][][];
        for( int i=0; i < polys4the4loop.size(); i++)
        {
            ArrayList arr = (ArrayList)polys4the4loop.get( i);
            results[i] = new double[arr.size()][2];
            for( int j=0; j < arr.size(); j++)
            {
                Vector2d  pt = (Vector2d)arr.get( j);
                results[i][j][0] = pt.x;
                results[i][j][1] = pt.y;
            }
        }
        return( results);
    }

    public static PolygonRegion fromPolygon( double[][] poly)
    {
        // Passes the single polygon to fromPolygons as a one-loop list.
        pending[0] = poly;
        return( fromPolygons( pending));
    }
    
    // the first valid loop becomes the outer loop, all further ones holes
    public static PolygonRegion fromPolygons( double[][][] polys)
    {
        PolygonRegion[]  res = new PolygonRegion[1];
        Polygon2[] hlist = new Polygon2[1];

        // Each polygon is a list of {x, y} pairs. Loops that normalize rejects are skipped and not
        // counted; the first accepted loop is made inverted so includeLoop opens an area with it,
        // and every later one non-inverted so it is placed as a hole. A hole that no outer loop
        // contains makes the whole result null.
        int ccwPassed = 0;
        for( int n=0; n < polys.length; n++)
        {
            hlist[0] = null;
            for( int i=0; i < polys[n].length; i++)
            {
                Polygon2.addPoint( hlist, toFixed( polys[n][i][0]), toFixed( polys[n][i][1]));
            }
            if( !hlist[0].normalize())
            {
                continue;
            }
            if( ccwPassed++ == 0)
            {
                // outer loop has a different orientation
                if( !hlist[0].isInverted())
                    hlist[0].invert();
            }
            else if( hlist[0].isInverted())
            {
                hlist[0].invert();
            }
            if( !includeLoop( res, hlist[0]))
            {
                res[0] = null;
                break;
            }
        }
        return( res[0]);
    }

    // create a rectangular polygon from position and size
    public static PolygonRegion fromRect( double x, double y, double w, double h)
    {
        // Zero or negative size gives null. Corners go (x, y), (x+w, y), (x+w, y+h), (x, y+h);
        // fromRect(0, 0, 1, 2) gives fixed corners (0,0), (10000,0), (10000,20000), (0,20000),
        // turned into an outer loop.
        if( w <= 0. || h <= 0.)
            return( null);
        
        PolygonRegion[]  res = new PolygonRegion[1];
        Polygon2[] hlist = new Polygon2[1];

        int l = toFixed( x);
        int r = toFixed( x+w);
        int t = toFixed( y);
        int b = toFixed( y+h);
        Polygon2.addPoint( hlist, l, t);
        Polygon2.addPoint( hlist, r, t);
        Polygon2.addPoint( hlist, r, b);
        Polygon2.addPoint( hlist, l, b);
        if( hlist[0].normalize())
        {
            // outer loop has a different orientation
            if( !hlist[0].isInverted())
                hlist[0].invert();
            
            if( !includeLoop( res, hlist[0]))
            {
                res[0] = null;
            }
        }
        return( res[0]);
    }

    private static boolean segmentsCross( double[][] p)
    {
        // p[0] holds x and p[1] y. Each edge n to n+1 is tested against every edge starting two or
        // more vertices later, the last closing back to vertex 0, so neighbouring edges are
        // skipped. Parallel pairs (div 0) are skipped and only crossings strictly inside both
        // edges count, so edges touching at an endpoint do not.
        for( int n=0; n < p[0].length-1; n++)
        {
            for( int j=n+2; j < p[0].length; j++)
            {
                double u1, u2, div;
                double a1 = p[0][n+1]-p[0][n];
                double a2 = p[0][(j+1)%p[0].length]-p[0][j];
                double b1 = p[1][n+1]-p[1][n];
                double b2 = p[1][(j+1)%p[0].length]-p[1][j];
                double d1 = p[0][j]-p[0][n];
                double d2 = p[1][j]-p[1][n];
                if( (div = (a2*b1-a1*b2)) == 0.)
                {
                    continue;
                }
                u1 = (a2*d2-b2*d1)/div;
                u2 = (a1*d2-b1*d1)/div;
                if( u1 > 0 && u2 > 0 && u1 < 1 && u2 < 1)
                {
                    return( true);
                }
            }
        }
        return( false);
    }
    
    public final boolean isSelfIntersecting()
    {
        // Tests each loop of this area on its own, against itself only, so a hole crossing the
        // outer loop, or a loop of another area in the ring, is not reported.
        double[][]
            polyarr;
        PolygonRegion    poly = this;
        ArrayList polyPoints = new ArrayList();
        Polygon2    polyLoop = poly.loops;
        do {
            appendPoints( polyLoop, polyPoints);
            polyarr = new double[2][polyPoints.size()];
            for( int i=0; i < polyPoints.size(); i++)
            {
                Vector2d  pt = (Vector2d)polyPoints.get( i);
                polyarr[0][i]   = pt.x;
                polyarr[1][i]   = pt.y;
            }
            if( segmentsCross( polyarr))
            {
                return( true);
            }
            polyPoints.clear();
        } while( (polyLoop = polyLoop.next) != null);
        return( false);
    }
}
