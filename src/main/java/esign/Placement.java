/*
 * Public, mutable holder of a position, an index and the PolygonRegion they belong to.
 */
package esign;

/**
 * A placement within a region
 */
public final class Placement {

  public PolygonRegion owner;
  public int index;
  public Vector2d position;

  public Placement(PolygonRegion owner, int index, Vector2d position) {
    this.owner = owner;
    this.index = index;
    this.position = position;
  }

}
