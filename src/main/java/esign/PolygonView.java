/*
 * Creates a polygon on a new point list holding three points: (45,0), (60,15) and (15,60).
 */
package esign;

public class PolygonView extends PolygonBase
{
  public PolygonView ()
  {
    super (new PointList ());
    super.points.addPoint (45, 0);
    super.points.addPoint (60, 15);
    super.points.addPoint (15, 60);
  }
}
