/*
 * Lays a pattern of bars in blocks. In each row, a block of horizontal bars is followed by a block
 * of vertical bars, so a step of two bar lengths covers both. Rows are one bar length high, and
 * every second row is shifted one bar length left so the rows stagger. The layout is rotated by
 * minus the angle before laying, and toModel turns it back at the end. Square mode fills every
 * cell; six-sided mode places blocks only where isFree allows and flips the half-offset tests in
 * remainderOffset and gapOffset. Afterwards rowCount is derived from the clearance region's
 * perimeter.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Log;
import com.belretra.x3d.X3DBrowser;

public final class CubePattern extends Layer {
  private boolean fullGrid = true;
  private int sideCount = 4;
  /**
   * Set only from the clearance perimeter. The local rowCount in createGroup hides this field.
   */
  public int rowCount = 0;
  private boolean inverted;

  public CubePattern(X3DBrowser x3DBrowser, InstallableItem item) {
    super(x3DBrowser, item);
  }
  public final void setSquareMode(boolean sm) {
    // true gives 4 sides and a full grid. false gives 6 sides and turns fullGrid off, so each
    // block is first checked with isFree.
    this.sideCount = sm ? 4 : 6;
    this.fullGrid = sm;
  }
  @Override
  public final TransformNode2 createGroup(ProgressMonitor progressMonitor) {
    int row = 1;
    int col;

    this.label = "Würfel";

    double gapBarLength = this.barLength[0];
    this.altStyle = true;
    // Bars per block. For example, barLength 60 and barWidth 20 give 3. Abutting areas are merged
    // in isFree only when a single bar fills the block.
    int sideFaceCount = Math.round((float)gapBarLength / (float)this.barWidth[0]);
    boolean mergeAbutting = sideFaceCount > 1 ? false : true;
    this.inverted = this.sideCount == 6;

    // initialize layout
    initStart(null, true, new Double(this.barLength[0]));

    rotateLayout(-this.angle);

    Vector2d drawStart = new Vector2d(this.startPoint.x, this.startPoint.y);
    double startX = this.startPoint.x;
    // Moves the start left by whole cells until it is before minX. For example, startX 130, minX 0
    // and barLength 50 give cell 100 and shift 2, so drawStart.x is -70.
    if (startX > this.bounds.minX) {
      double rest = startX - this.bounds.minX;
      double cellSize = 2.0 * (double)this.barLength[0];
      int shift = (int)(rest / cellSize) + 1;
      drawStart.x -= shift * cellSize;
    }
    // Same for y, in single bar lengths, so the first row starts above minY.
    if (this.startPoint.y > this.bounds.minY) {
      double shiftY = this.startPoint.y - this.bounds.minY;
      int shift = (int)(shiftY / (double)this.barLength[0]) + 1;
      drawStart.y -= shift * this.barLength[0];
    }
    // Only sizes the progress monitor; the loop itself runs until currY passes maxY.
    int rowCount = 1 + (int)((this.bounds.maxY - drawStart.y) / (double)this.barLength[0]);
    if (progressMonitor != null) progressMonitor.beginTask("", rowCount);
    double currX = drawStart.x;
    for (double currY = drawStart.y; currY <= this.bounds.maxY; currY += this.barLength[0]) {
      if (Log.isEnabled(8L)) {
        Log.log(8L, "----------------------------");
        Log.log(8L, "------ Reihe " + row + " --------");
        Log.log(8L, "----------------------------");
      }
      // rows
      while (true) {
        double h = currY + ((double)sideFaceCount * this.barWidth[0]);
        // The empty branch places no horizontal block when grid filling is off and the cell is not
        // free.
        if (!this.fullGrid && !isFree(currX, currY, currX + (double)this.barLength[0], h, mergeAbutting)) {
        }
        else {
          int i = 0;
          while (i < sideFaceCount) {
            double y = currY + ((double)i * this.barWidth[0]);
            addWholeBar(currX, y, false, 0, this.sideCount);
            i++;
          }
        }

        double nx = currX + (double)this.barLength[0];
        h = currY + this.barLength[0];
        // The vertical block sits right of the horizontal one and steps by barWidth[1].
        if (this.fullGrid || isFree(nx, currY, nx + ((double)sideFaceCount * this.barWidth[0]), h, mergeAbutting)) {
          int i = 0;
          while (i < sideFaceCount) {
            double x = nx + ((double)i * this.barWidth[1]);
            addWholeBar(x, currY, true, 1, this.sideCount);
            i++;
          }
        }

        currX = nx + (double)this.barLength[0];
        if (currX <= this.bounds.maxX) {
          continue;
        }
        break;
      }

      // start next row
      col = 1;
      // Each row restarts from startPoint modulo one cell, minus one cell, and not from where the
      // last row ended. Even rows then shift a further bar length left.
      currX = this.bounds.minX + ((this.startPoint.x - this.bounds.minX) % (2.0 * (double)this.barLength[0]) - 2.0 * (double)this.barLength[0]);

      row++;
      if (row % 2 == 0) currX -= (double)this.barLength[0];
      if (progressMonitor != null) progressMonitor.worked(col);
    }
    if (this.clearanceRegion != null) {
      // A region that links to another region (next is not itself) is dropped. Only a single ring
      // is measured.
      if (this.clearanceRegion.next != this.clearanceRegion) {
        this.clearanceRegion = null;
      }
      else {
        double length = 0.0;
        double[][][] ringCoord = this.clearanceRegion.toArrays();
        int polyC = ringCoord[0].length;
        int p = 0;
        while (true) {
          if (p >= polyC) {
            // Perimeter in bar lengths, halved. For example, perimeter 1000 and barLength 50 give
            // 20, so rowCount is 10. The ring is then rotated back by the angle.
            this.rowCount = (int)(length / (double)this.barLength[0]) / 2;
            this.clearanceRegion = rotateRegion(this.clearanceRegion, this.angle);
            break;
          }
          Vector2d p1 = new Vector2d(ringCoord[0][p][0], ringCoord[0][p][1]);
          Vector2d p2 = new Vector2d(ringCoord[0][(p + 1) % polyC][0], ringCoord[0][(p + 1) % polyC][1]);
          Vector2d d = new Vector2d(p1.x - p2.x, p1.y - p2.y);
          length += d.getEuklidNorm();
          p++;
        }
      }
    }
    if (progressMonitor != null) progressMonitor.done();
    return toModel(this.angle);
  }
  @Override
  public final double remainderOffset(Double unused, double amount, double limit) {
    // For example, amount 130 and unused 50 give val 65 and rem 15. With limit 5, not inverted, 15
    // < 25, so the result is 25. Inverted mode accepts only remainders above the half instead.
    double val = amount / 2.0;
    double rem = val % Math.abs(unused);
    if (
      rem > limit 
      &&  (
        !this.inverted && rem < Math.abs(unused) / 2.0 
        || this.inverted && rem > Math.abs(unused) / 2.0)
    ) return unused / 2.0;
    return 0.0;
  }
  @Override
  public final double gapOffset(double width, double limit) {
    // Same test as remainderOffset, but measured in barLength[0].
    double val = width / 2.0;
    double rem = val % this.barLength[0];
    if (
      rem > limit 
      &&  ( !this.inverted && rem < this.barLength[0] / 2.0
        || this.inverted && rem > this.barLength[0] / 2.0)
    ) return this.barLength[0] / 2.0;
    return 0.0;
  }

  public final PolygonRegion getOutline() {
    return this.clearanceRegion;
  }
}
