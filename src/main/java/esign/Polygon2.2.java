package esign;

import com.belretra.util.Log;

import java.util.ArrayList;

public final class Polygon2
{
    public       static           int         SCALE = 4;
    private      static           double      scaleFactor = Math.pow( 10., SCALE);
    private      static           double      inverseScale = 1./scaleFactor;
    public                        PolyLine    loops;
    public                        Polygon2    next = this;
    public                        Polygon2    prev = this;
    private      static           double[][][] pending = new double[1][][];

    private void delete()
    {
        Polygon2 delnext;
        while( (delnext = next) != this)
        {
            (delnext.prev.next = delnext.next).prev = delnext.prev;
            delnext.clear();
        }
        delnext.clear();
    }

    private void clear()
    {
        PolyLine delnext;
        Polygon2 delthis = this;
        while( (delnext = delthis.loops) != null)
        {
            delthis.loops = delnext.next;
            delnext.delete();
        }
    }


    public final Polygon2 normalize()
    {
        Polygon2  delnext = this;
        Polygon2[] cwloop = new Polygon2[1];
        do {
            // rebuild the loops of this area from copies of them
            Polygon2[] newloops = new Polygon2[1];
            PolyLine box = delnext.loops;
            while( box != null)
            {
                PolyLine copy = box.copy( true);
                includeLoop( newloops, copy);
                box = box.next;
            }
            // add the rebuilt area to the result under construction
            addArea( cwloop, newloops[0]);
        } while( (delnext = delnext.next) != this);
        return( cwloop[0]);
    }

    // mode 0: union, 1: intersection, 2: difference, 3: exclusive or
    public static Polygon2 combine( Polygon2 p1, Polygon2 p2, int mode)
    {
        Polygon2    p1norm = null;
        Polygon2    p2norm = null;
        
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
        Polygon2 pResult = computeOperation( p1norm, p2norm, mode);
        p1norm.delete();
        p2norm.delete();
        
        return( pResult);
    }

    private void resetEdges( boolean isFirst)
    {
        Polygon2 delnext = this;
        do {
            PolyLine pline = delnext.loops;
            while( pline != null)
            {
                // initialize data for computeOperation
                pline.setFlag( 0xFF, 2);
                Edge pEdge = pline.head;
                do {
                    pEdge.setFlag( 0xFF, 5);
                    pEdge.setFirst( isFirst);
                    pEdge.link = pEdge.oppositeLink = null;
                } while( (pEdge = pEdge.next) != pline.head);
                pline = pline.next;
            }
        } while( (delnext = delnext.next) != this);
    }

    public static void linkEdge( EdgeLink[] links, Edge edge)
    {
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

    private static void assignEdgeCounts( Polygon2 poly)
    {
        Polygon2 delnext = poly;
        do {
            PolyLine box = delnext.loops;
            while( box != null)
            {
                // count number of points in loop:
                Edge pEdge = box.head;
                int ecnt = 0;
                do {
                    ecnt++;
                } while( (pEdge = pEdge.next) != box.head);
                box.count = ecnt;
                box = box.next;
            }
        } while( (delnext = delnext.next) != poly);
    }
    
    private static Polygon2 computeOperation( Polygon2 p1, Polygon2 p2, int mode)
    {
        Polygon2[] parea   = new Polygon2[1];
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
        q2sort.sort( sortmem, ecount);

        // build the result of the set operation
        runOperation( p1, p2, parea, mode);
        assignEdgeCounts( p1);
        assignEdgeCounts( p2);
        return( parea[0]);
    }

    private static void runOperation( Polygon2 p1, Polygon2 p2, Polygon2[] rarea, int mode)
    {
        PolyLine[] hlist = new PolyLine[1];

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
        return( (x1 < x2 || (x1 == x2 && y1 < y2)));
    }
    
    private static boolean isCoincident( EdgeLink e)
    {
        if( e == null || e.next == null)
            return( false);
        EdgeLink e2 = e.next;
        return( (e.dx == e2.dx && e.dy == e2.dy && e.isFirst() == e2.isFirst()));
    }

    private void fillSortKeys( SortEntry[] sortmem, int[] apos)
    {
        Polygon2 delnext = this;
        do {
            PolyLine pline = delnext.loops;
            while( pline != null)
            {
                Edge pEdge = pline.head;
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
        int cnt = 0;
        Polygon2 delnext = this;
        do {
            PolyLine pline = delnext.loops;
            while( pline != null)
            {
                Edge pEdge = pline.head;
                do {
                    cnt++;
                } while( (pEdge = pEdge.next) != pline.head);
                pline = pline.next;
            }
        } while( (delnext = delnext.next) != this);
        return( cnt);
    }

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
        Polygon2 delnext = this;
        do {
            PolyLine pline = delnext.loops;
            // lets see if there are intersections with other edges in
            // our corresponding area:
            while( pline != null)
            {
                Edge pEdge = pline.head;
                do {
                    if( pEdge.link == null && pEdge.oppositeLink == null)
                        continue;
                    EdgeLink joint = pEdge.link == null? pEdge.oppositeLink: pEdge.link;
                    // get a head element of a linked list of crossing
                    // points:
                    if( pEdge.link != null && pEdge.oppositeLink != null
                        && pEdge.oppositeLink.next == pEdge.link && pEdge.oppositeLink.prev == pEdge.link)
                    {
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
                        Edge contra = walk.isBackward()? walk.edge.prev: walk.edge.next;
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
                        EdgeLink.sort( lnk);
                        pNext= lnk[0];
                        sorted = pNext;
                        EdgeLink pPrev = new EdgeLink();
                        pPrev.next  = pNext;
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
                    }
                    if( sorted == null)
                        continue;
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
        int tt;
        Edge pEdgeA;
        Edge pEdgeB;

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

    private static boolean classifyEdge( Edge pEdge, EdgeLink lj0)
    {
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

    private static void labelEdges( PolyLine loopa, Polygon2 poly)
    {
        Edge pEdge = loopa.head;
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
                    if( lj != null && classifyEdge( pEdge, lj))
                        continue;
                    if( (tt = pEdge.prev.getLabel()) == 5 || tt == 4)
                        tt = poly.contains( pEdge.x, pEdge.y)? 0: 1;
                    pEdge.setLabel( tt);
                    break;
            }
        } while( (pEdge = pEdge.next) != loopa.head);
    }

    private static void labelLoop( PolyLine loopa, Polygon2 poly)
    {
        if( loopa.getDirection() == 3)
        {
            labelEdges( loopa, poly);
            return;
        }
        // classify entire loop. Entire loop belongs to same area
        // no matter if it would have holes:
        loopa.setFlag( 3, poly.encloses( loopa)? 1: 0);
    }
    
    private static void labelAgainst( Polygon2 p1, Polygon2 p2)
    {
        Polygon2 delnext  = p1;
        do {
            PolyLine loop = delnext.loops;
            while( loop != null)
            {
                labelLoop( loop, p2);
                loop = loop.next;
            }
        } while( (delnext = delnext.next) != p1);
    }

    private static boolean matchEdgeUnion( Edge pEdge, int[] orient)
    {
        int tt;
        if( (tt = pEdge.getLabel()) == 1 || tt == 2)
        {
            orient[0] = 0;
            return( true);
        }
        return( false);
    }

    private static boolean matchEdgeIntersect( Edge pEdge, int[] orient)
    {
        int tt;
        if( (tt = pEdge.getLabel()) == 0 || tt == 2)
        {
            orient[0] = 0;
            return( true);
        }
        return( false);
    }

    private static boolean matchEdgeDifference( Edge pEdge, int[] orient)
    {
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

    private static boolean matchEdgeXor( Edge pEdge, int[] orient)
    {
        int tt;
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
    private static boolean matchEdge( int mode, Edge pEdge, int[] orient)
    {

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
    private static Edge nextChainEdge( Edge edge, int[] orient, int mode)
    {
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

    private static void traceChain( Edge reg, PolyLine[] parea, int mode, int orient)
    {
        Edge ms = reg;
        Edge last  = orient == 0? reg: reg.prev;
        int[] orbuf = new int[1];
        orbuf[0] = orient;
        do {
            PolyLine.addPoint( parea, ms.x, ms.y);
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

    private static void collectLoop( PolyLine loopa, Polygon2[] rarea, PolyLine[] hlist, int mode)
    {
        int tt;
        Edge pEdge;
        
        int[] orbuf = new int[1];
        if( (tt = loopa.getDirection()) == 3)
        {
            pEdge = loopa.head;
            do {
                if( pEdge.isMarked())
                    continue;
                if( !matchEdge( mode, pEdge, orbuf))
                    continue;
                PolyLine  pNew;
                PolyLine[] pnew = new PolyLine[1];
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
            PolyLine pNew = loopa.copy( false);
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

    private static void collectArea( Polygon2 area, Polygon2[] yarea, PolyLine[] phlist, int mode)
    {
        Polygon2 delnext = area;
        do {
            PolyLine loop = delnext.loops;
            while( loop != null)
            {
                collectLoop( loop, yarea, phlist, mode);
                loop = loop.next;
            }
        } while( (delnext = delnext.next) != area);
    }

    // an inverted loop becomes the first loop, any other is appended
    private       void addLoop( PolyLine pNew)
    {
        if( pNew.isInverted())
            loops = pNew;
        else
        {
            PolyLine q;
            for( q = loops; q.next != null; q = q.next){}
            q.next = pNew;
        }
    }

    private static void addArea( Polygon2[] list, Polygon2 area)
    {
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
    public static boolean includeLoop( Polygon2[] yarea, PolyLine loopNew)
    {
        Polygon2 target;
        if( loopNew.isInverted())
        {
            target = new Polygon2();
            addArea( yarea, target);
        }
        else
        {
            Polygon2 p = yarea[0];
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
        Polygon2 delnext = this;
        do {
            PolyLine loop = delnext.loops;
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

    private boolean encloses( PolyLine loopb)
    {
        Polygon2 delnext = this;
        do {
            PolyLine loopa = delnext.loops;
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

    private static void flushLoops( Polygon2[] rarea, PolyLine[] hlist)
    {
        if( hlist[0] == null)
            return;
        if( rarea[0] == null)
        {
            Log.log( "InsertHoles:area is empty, no hole can be created");
            return;
        }
        while( hlist[0] != null)
        {
            PolyLine orig  = hlist[0].next;
            hlist[0].next   = null;
            includeLoop( rarea, hlist[0]);
            hlist[0]       = orig;
        }
    }

    private static boolean matchLoopUnion( PolyLine tpar, int[] orient)
    {
        int dir;
        if( (dir = tpar.getDirection()) == 0)
        {
            orient[0] = 0;
            return( true);
        }
        return( false);
    }
    
    private static boolean matchLoopIntersect( PolyLine tpar, int[] orient)
    {
        int dir;
        if( (dir = tpar.getDirection()) == 1)
        {
            orient[0] = 0;
            return( true);
        }
        return( false);
    }
    
    private static boolean matchLoopDifference( PolyLine tpar, int[] orient)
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
    
    private static boolean matchLoopXor( PolyLine tpar, int[] orient)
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
    private static boolean matchLoop( int mode, PolyLine tpar, int[] orient)
    {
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
        return( (int)(d*scaleFactor));
    }

    public final static double fromFixed( int i)
    {
        return( i*inverseScale);
    }
    
    private static void appendPoints( PolyLine loop, ArrayList polyPoints)
    {
        Edge edge = loop.head;
        polyPoints.ensureCapacity( polyPoints.size()+loop.count+1);
        do {
            polyPoints.add( new Point2( fromFixed( edge.x), fromFixed( edge.y)));
        } while( (edge = edge.prev) != loop.head);
    }

    public final ArrayList getPolylines()
    {
        ArrayList   polylinesResult = new ArrayList();
        Polygon2    poly = this;
        do {
            ArrayList polyPoints = new ArrayList();
            PolyLine    polyLoop = poly.loops;
            appendPoints( polyLoop, polyPoints);
            Point2 rememberPoint = (Point2) polyPoints.get( 0);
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
        double[][][] results = null;
        Polygon2 poly = this;
        ArrayList polys4the4loop = new ArrayList();
        PolyLine polyloops = poly.loops;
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
                Point2  pt = (Point2)arr.get( j);
                results[i][j][0] = pt.x;
                results[i][j][1] = pt.y;
            }
        }
        return( results);
    }

    public static Polygon2 fromPolygon( double[][] poly)
    {
        pending[0] = poly;
        return( fromPolygons( pending));
    }
    
    // the first valid loop becomes the outer loop, all further ones holes
    public static Polygon2 fromPolygons( double[][][] polys)
    {
        Polygon2[]  res = new Polygon2[1];
        PolyLine[] hlist = new PolyLine[1];

        int ccwPassed = 0;
        for( int n=0; n < polys.length; n++)
        {
            hlist[0] = null;
            for( int i=0; i < polys[n].length; i++)
            {
                PolyLine.addPoint( hlist, toFixed( polys[n][i][0]), toFixed( polys[n][i][1]));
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
    public static Polygon2 fromRect( double x, double y, double w, double h)
    {
        if( w <= 0. || h <= 0.)
            return( null);
        
        Polygon2[]  res = new Polygon2[1];
        PolyLine[] hlist = new PolyLine[1];

        int l = toFixed( x);
        int r = toFixed( x+w);
        int t = toFixed( y);
        int b = toFixed( y+h);
        PolyLine.addPoint( hlist, l, t);
        PolyLine.addPoint( hlist, r, t);
        PolyLine.addPoint( hlist, r, b);
        PolyLine.addPoint( hlist, l, b);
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
        double[][]
            polyarr;
        Polygon2    poly = this;
        ArrayList polyPoints = new ArrayList();
        PolyLine    polyLoop = poly.loops;
        do {
            appendPoints( polyLoop, polyPoints);
            polyarr = new double[2][polyPoints.size()];
            for( int i=0; i < polyPoints.size(); i++)
            {
                Point2  pt = (Point2)polyPoints.get( i);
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
