/*
 * Rectangular room model with two segments, where computeWallPolygon builds four corners centred
 * on the origin from half of each segment's scale.
 */
package esign;

public class RectShape extends RoomModel {
  public RectShape() {
    this.evenSegments.addElement(new ScaleParams(0));
    this.oddSegments.addElement(new ScaleParams(1));
    this.count = 2;
  }

  @Override
  public boolean canEdit() {
    return true;
  }

  @Override
  public void computeWallPolygon() {
    double xl = this.getSegment(0).scale / 2.0;
    double yl = this.getSegment(1).scale / 2.0;
    // The first row uses half of segment 1 and the second half of segment 0. For example, scales 4
    // and 6 give the pairs (-3,-2), (-3,2), (3,2) and (3,-2).
    this.coordinates = new double[][] { 

      {-yl, -yl, yl, yl}, 

      {-xl, xl, xl, -xl}
    };
  }

  @Override
  public void onSelectionChanged(int anchor) {
  }
}
