/*
 * Fills the layer's bounds with a bar pattern laid out in diagonal rows, each step placing
 * tileSize pairs of bars. createGroup first sets the start point and adds a fixed offset to the
 * angle field. It then counts how many rows of tile width lie between the start point and the
 * bounds minimum, and moves the start back by that many widths. Two passes then lay rows, one
 * stepping +x/-y and one stepping -x/+y, reporting one unit per row to the optional monitor. The
 * result comes from toModel with the current angle.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Log;
import com.belretra.x3d.X3DBrowser;

import java.awt.Color;

public final class StartSubclass extends Layer {

  /**
   * Number of bars placed side by side in each group; the constructor overwrites the default of 1.
   */
  private int tileSize = 1;

  public StartSubclass(final int tileSize,
                           final X3DBrowser browser,
                           final InstallableItem item) {
    super(browser, item);
    new Color(1, 1, 1);

    this.tileSize = tileSize;
    this.altStyle = true;
  }

  @Override
  public final TransformNode2 createGroup(final ProgressMonitor monitor) {

    label = "Fischgrät";
    double dbl;

    // Negative x offset of the start point: half the tile width divided by sqrt(2), so barWidth
    // 0.1 and tileSize 2 give about -0.0707.
    dbl = -barWidth[0] / Math.sqrt(2) / 2d * tileSize;
    Double maxLength = null;
    
    // A maximum length is passed only for single-bar tiles; otherwise initStart receives null.
    if(tileSize ==1)
    	maxLength = new Double(-barLength[0]/Math.sqrt(2));

    this.initStart(new Vector2d(dbl, 0), false, maxLength);

    applyAngle(angle + 2.356194496154785);

    this.rotateLayout(-angle);

    // calculate number of rows
    final Vector2d pt = new Vector2d(startPoint.x, startPoint.y);

    int cntLeftRight = 0;
    int cntRightLeft = 0;

    final double width = barWidth[0] * tileSize;

    // Integer rows of tile width from the minimum to the start, plus one; 2.5 units over a width
    // of 1 gives 3.
    if (startPoint.x > bounds.minX) {
      cntLeftRight = (int)((float)(startPoint.x - bounds.minX)
                           / width);

      cntLeftRight += 1;
    }

    if (startPoint.y  > bounds.minY) {
      cntRightLeft = (int)((float)(startPoint.y - bounds.minY)
                           / width);

      cntRightLeft += 1;
    }

    int cntRows;
    if (cntLeftRight > cntRightLeft)
      cntRows = cntLeftRight;
    else
      cntRows = cntRightLeft;

    // starting point of first bar
    pt.x -= cntRows * width;
    pt.y -= cntRows * width;

    // number of remaining bars in this plane
    final int remainingBars = (int)((bounds.maxX - pt.x) / barLength[0])
                              + (int)((bounds.maxY - pt.y) / barLength[0]) + 1;
    if (monitor != null) monitor.beginTask("", remainingBars);

    // rows from left to right
    int rows = 0;
    while (pt.x + rows * barLength[0] < bounds.maxX) {
      float x = (float)(pt.x + rows * barLength[0]);
      float y = (float)(pt.y - rows * barLength[0]);

      if (Log.isEnabled(8L)) {
        Log.log(8L, "----------------------------");
        Log.log(8L, "------ Reihe nach rechts hinten: " + rows + " --------");
        Log.log(8L, "----------------------------");
      }

      // Walks diagonally by one tile width per step until either coordinate passes the bounds
      // maximum.
      while (x <= bounds.maxX && y <= bounds.maxY) {
        for (int i = 0; i < tileSize; i++) {
          // Lays the first bar of each pair, stacked in y, then the crossing bar offset along x
          // one tile width higher.
          addWholeBar(x,
                      y + (i * barWidth[0]),
                      false,
                      0,
                      2);

          addWholeBar(x + (i * barWidth[0]),
                      y + (tileSize * barWidth[0]),
                      true,
                      1,
                      2);
        }

        x += tileSize * barWidth[0];
        y += tileSize * barWidth[0];
      }

      rows++;
      if (monitor != null) monitor.worked(1);
    }

    // rows from right to left
    rows = 1;
    while (pt.y + rows * barLength[0] < bounds.maxY) {
      float x = (float)(pt.x - rows * barLength[0]);
      float y = (float)(pt.y + rows * barLength[0]);

      if (Log.isEnabled(8L)) {
        Log.log(8L, "----------------------------");
        Log.log(8L, "------ Reihe nach links vorne: " + rows + " --------");
        Log.log(8L, "----------------------------");
      }

      while (x <= bounds.maxX && y <= bounds.maxY) {
        for (int i = 0; i < tileSize; i++) {
          addWholeBar(x,
                      y + (i * barWidth[0]),
                      false,
                      0,
                      2);

          addWholeBar(x + (i * barWidth[0]),
                      y + (tileSize * barWidth[0]),
                      true,
                      1,
                      2);
        }

        x += tileSize * barWidth[0];
        y += tileSize * barWidth[0];
      }

      rows++;
      if (monitor != null) monitor.worked(1);
    }

    if (monitor != null) monitor.done();

    final TransformNode2 result = toModel(angle);

    applyAngle(angle);

    return result;
  }

  /**
   * Stores the angle and rebuilds the rotation about the y axis (0,1,0).
   */
  private void applyAngle(final double angle) {
    this.angle = angle;
    this.rotation = Matrix4.fromRotation(new Vector4f(0, 1, 0, (float)this.angle));
  }

}
