package esign;

/**
 * A placement within a region
 */
public final class Placement {

  public PolygonRegion owner;
  public int index;
  public Point2 position;

  public Placement(PolygonRegion owner, int index, Point2 position) {
    this.owner = owner;
    this.index = index;
    this.position = position;
  }

}
