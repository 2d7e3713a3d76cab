package esign;

public class PolygonView extends PolygonBase
{
  public PolygonView ()
  {
    super (new PointList ());
    super.shape.addPoint (45, 0);
    super.shape.addPoint (60, 15);
    super.shape.addPoint (15, 60);
  }
}
