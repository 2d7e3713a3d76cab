package esign;

/** An edge of a PolygonRegion operand as handed to the EdgeSorter: start is the lower-left end point. */
public final class SortEntry
{
    public PolygonVertex start, end;
    public boolean forward;   // start is the vertex whose next is end
}
