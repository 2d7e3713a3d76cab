/*
 * Lays out rows of bars over the layer's bounds in a frame rotated by -angle, and returns them as
 * a TransformNode2 through toModel(angle). Setters and configureBars store the bar arrays, group
 * and row limits, ring length, mirroring and closing. createGroup reads these together with the
 * inherited barLength and barWidth, indexed by row mode: 0 for normal bars, 2 for group or ring
 * bars. Rows advance upward, each filled leftward then rightward from a start x shifted per row by
 * the pattern's stride. createGroup never resets rowsPlaced or ringIndex.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Log;
import com.belretra.x3d.X3DBrowser;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/** This class implements a layer for a bar bond pattern. It can manage optional
 *  bordered bars and round bars */
public final class BarBondPattern extends Layer {
    
    
    /** index from which bar groups are counted: -1 for all, -2 while not yet known */
    private int lineState;
    /** pattern type */
    private int patternType;
    /** Rücklauf nach X Reihen. Active if greater than 0 */
    private int returnRows;
    /** variable for maintaining current row mode */
    private int rowMode    = 0;
    /** for length of the ring */
    private int ringCount  = -1;
    /** current position within the ring */
    private int ringIndex  = 1;
    /** for number of bars per row */
    private int barsPerRow = -1;
    /** temp bar index */
    private int barIndex;
    /** for number of bars per group */
    private int barsPerGroup;
    /** temp group index */
    private int groupSlot;
    /** max number of bar groups */
    private int maxGroups = -1;
    /**
     * Group bars placed in the current row; reset at each row start when barsPerRow is set, and
     * compared with maxGroups.
     */
    private int groupsPlaced = 0;
    /** max number of rows */
    private int maxRows = -1;
    /**
     * Row groups started so far, counted each time barIndex wraps to 0; once it reaches maxRows,
     * no further group bars are inserted.
     */
    private int rowsPlaced = 0;
    /** end point for 2nd section of pattern*/
    private Vector2d endPoint2 = null;
    /**
     * fillText, fillColor, bars and labels are kept so that createGroup can call addRemainderBar
     * again, with barWidth[0] as both lengths.
     */
    private String fillText;
    private Color fillColor;
    private BoundaryHolder[] bars = null;
    private String[] labels = null;
    /**
     * Starts true. createGroup clears it when a bar edge lies closer than minGap to one recorded
     * for the previous row; once false, edges are no longer recorded or compared.
     */
    public boolean noOverlap = true;
    /**
     * A quarter of barLength[0], recomputed on each createGroup call.
     */
    private double minGap;
    /**
     * When set, row numbering starts at 1 instead of 0, which flips the parity used for
     * alternating styles and for the odd-row shift of pattern type 1.
     */
    private boolean closed = false;
    /**
     * Start point passed to initStart when no border is used; when it is null, initStart receives
     * true as its flag.
     */
    public Vector2d startPoint2 = null;
    /**
     * True when mode is 6; flips which half of the period triggers a half offset in
     * remainderOffset and gapOffset.
     */
    private boolean reverse;
    /**
     * Passed to every addWholeBar call; setMode chooses 4 or 6.
     */
    private int mode = 4;



    /**
     * Creates a new <code>BarBondPattern</code> instance.
     * @param patternType, int type of pattern
     * @param returnRows, int rows until return
     * @param thrdDescription, <code>X3DBrowser</code> with 3D-description
     * @param item, <code>InstallableItem</code> to use
     */
    public BarBondPattern(final int patternType, final int returnRows,
            final X3DBrowser thrdDescription, final InstallableItem item) {
        super(thrdDescription, item);
        this.patternType = patternType;
        this.returnRows = returnRows;
    }//construct().



   /** Sets the bar bond mode */
   public final void setMode(final boolean lineBond) {
       // true selects 4 and false selects 6; createGroup derives reverse from the value 6.
       mode = lineBond ? 4 : 6;
   }//setMode().
   


    /**
     * @return the outline region of the layer
     */
    public final PolygonRegion getOutline() {
        // Returns the inherited clearance region as is.
        return clearanceRegion;
    }//getOutline().



    /**
     * Configure the bar data
     * @param remainderLen double
     * @param cornerLen double
     * @param bars a BoundaryHolder[]
     * @param labels a string[]
     * @param ringCount a int
     * @param fillText a string
     * @param fillColor a color
     */
    public final void configureBars(final double remainderLen, final double cornerLen,
            final BoundaryHolder[] bars, final String[] labels,
            final int ringCount, final String fillText, final Color fillColor) {
       // Stored as given; createGroup later treats values below 2 as no ring (-1).
       this.ringCount = ringCount;
        // The remainder bar is added right away from the given lengths, independent of the bar
        // data stored by setBarData.
        addRemainderBar(remainderLen, cornerLen, bars, labels, fillText, fillColor);
    }//configureBars().



    /**
     * Initialize the bar data
     * @param bars a BoundaryHolder[]
     * @param labels a string[]
     * @param remainderPoint Vector2d
     * @param barsPerGroup a int
     * @param maxGroups a int
     * @param barsPerRow a int
     * @param maxRows a int
     * @param fillText a string
     * @param fillColor a color
     */
    public final void setBarData(final BoundaryHolder[] bars, final String[] labels,
            final Vector2d remainderPoint, final int barsPerGroup, final int maxGroups,
            final int barsPerRow, final int maxRows, final String fillText, final Color fillColor) {
        this.bars = bars;
        this.labels = labels;
        this.barsPerRow = barsPerRow;
        this.barsPerGroup = barsPerGroup;
        this.maxGroups = maxGroups;
        this.maxRows = maxRows;
        this.fillText = fillText;
        this.fillColor = fillColor;
        // The remainder point becomes endPoint2, from which createGroup rebuilds the per-row end
        // point when return rows are active.
        endPoint2 = remainderPoint;
        // Without a remainder point, group counting applies from every position (-1); otherwise it
        // waits until the right sweep passes the end point (-2).
        if (remainderPoint == null) {
            lineState = -1;
        } else {
            lineState = -2;
        }
    }//setBarData().



    /**
     * sets whether the bar style alternates from row to row
     * @param altStyle a boolean
     */
    public final void setMirrored(final boolean altStyle) {
        // altStyle is the inherited flag read by createGroup: when true, normal bars take style 0
        // on even rows and style 1 on odd rows.
        this.altStyle = altStyle;
    }//setMirrored().



    /**
     * sets the pattern to closed
     */
    public final void markClosed() {
        closed = true;
    }//markClosed().



    /**
     * define the edge cases for laying out the patterns
     * @param x a <code>Double</code> for x value
     * @param strength a double for first strength
     * @param threshold a double for threshold check
     * @return a double
     */
    @Override
    public final double remainderOffset(final Double x, final double strength,
            final double threshold) {
        // Takes half the strength modulo |x| and returns x/2, keeping x's sign. This happens when
        // that remainder exceeds threshold and lies below half of |x|, or above it when reverse.
        // For example, strength 10, x 4 and threshold 0.5 give 5 % 4 = 1 < 2, so 2.0 without
        // reverse and 0.0 with it.
        double comp;
        if (((comp = strength / 2.0 % Math.abs(x.doubleValue()))
                > threshold) && (!reverse && comp < Math.abs(x.doubleValue()) / 2.0
                    || reverse && comp > Math.abs(x.doubleValue()) / 2.0)) {
            return x.doubleValue() / 2.0;
        }
        return 0.0;
    }//remainderOffset().



    @Override
    public final double gapOffset(final double x, final double threshold) {
        // Same rule as remainderOffset with barLength[0] as the period. For example, x 1000 and
        // length 400 give 500 % 400 = 100 < 200, so 200 is returned when 100 exceeds threshold and
        // reverse is off.
        double length;
        double comp;
        if (((comp = x / 2.0 % (length = barLength[0]))
                > threshold) && (!reverse && comp < length / 2.0
                || reverse && comp > length / 2.0)) {
            return length / 2.0;
        }
        return 0.0;
    }//gapOffset().



    /**
     * create the bar bond and return a TransformNode2 for it
     * @param monitor a ProgressMonitor
     * @return a <code>TransformNode2</code>
     */
    @Override
    public final TransformNode2 createGroup(final ProgressMonitor monitor) {
        // reverse and minGap are derived from the current mode and bar length on every call,
        // before any offset is computed.
        reverse = mode == 6;
        minGap = barLength[0] / 4.0;
        boolean endFlag = false;
        Vector2d endPoint = null;
        // A ring needs at least two rows, so 0 and 1 disable ring handling.
        if (ringCount != -1 && ringCount < 2) {
            ringCount = -1;
        }
        double ringPadding = 0.0;
        int rowNumber = closed ? 1 : 0;
        int xIndex = 0;
        // With row grouping active, the remainder bar is added again using barWidth[0] for both
        // lengths.
        if (barsPerRow != -1) {
            addRemainderBar(barWidth[0], barWidth[0], bars, labels,
                   fillText, fillColor);
        }
        // Bordered groups start half a border length before the origin on both axes, and bordered
        // rings half a border width up. Everything else starts at startPoint2, with pattern type 0
        // also passing barLength[0].
        if (useBordered && barsPerRow != -1) {
            ringPadding = -barLength[2] / 2.0;
            initStart(new Vector2d(ringPadding, ringPadding), false, null);
        } else {
            if (useBordered && ringCount != -1) {
                ringPadding = barWidth[2] / 2.0;
                initStart(new Vector2d(0, ringPadding), false, null);
            } else {
               Double startLength = patternType == 0 
                       ? new Double(barLength[0]) : null;
                initStart(startPoint2, startPoint2 == null, startLength);
            }
        }
        // Layout runs in a frame rotated by -angle; toModel(angle) at the end turns the bars back.
        rotateLayout(-angle);
        final Vector2d origin =
            new Vector2d(startPoint.x, startPoint.y);
        int doubleStep = 1;
        // doubleStep multiplies the vertical period used to shift the origin. Without return rows,
        // types 0 to 4 give 1, 2, 3, 4 and 2; with return rows, or for other types, it stays 1.
        if (returnRows == 0) {
            switch (patternType) {
                case 0:
                    doubleStep = 1;
                    break;
                case 1:
                    doubleStep = 2;
                    break;
                case 2:
                    doubleStep = 3;
                    break;
                case 3:
                    doubleStep = 4;
                    break;
                case 4:
                    doubleStep = 2;
                    break;
                default:
                    break;
            }
        } else {
            doubleStep = 1;
        }
        // If the start lies above bounds.minY, the origin moves down by whole periods so that the
        // first row begins below the bounds. For example, yDiff 250 and hLength 100 give offset 3,
        // moving origin.y down by 300.
        if (startPoint.y > bounds.minY) {
            final double yDiff = startPoint.y - bounds.minY;
            double hLength;
            if (ringCount != -1) {
                // With a ring, the period is one full ring: ringCount - 1 rows of barWidth[0] plus
                // one row of barWidth[2].
                hLength = barWidth[0] * (ringCount - 1) + barWidth[2];
            } else if (barsPerRow == -1) {
                hLength = barWidth[0] * doubleStep;
            } else {
                hLength = barWidth[0] * doubleStep * (barsPerGroup - 1);
            }
            if (roundFlag) {
                // roundFlag doubles the period.
                hLength *= 2.0;
            }
            final int offset = (int) (yDiff / hLength) + 1;
            origin.y -= offset * hLength;
            // For grouped rows without return rows, except type 1, x also shifts by barLength[2]
            // for each period moved.
            if (barsPerRow != -1 && returnRows == 0 
                    && patternType != 1) {
                origin.x += offset * barLength[2];
            }
        }
        // With a group or row limit, the end point is the unshifted start point; otherwise it is
        // the shifted origin.
        if (barsPerRow != -1) {
            if (maxGroups != -1 || maxRows != -1) {
                endPoint2 = new Vector2d(startPoint.x, startPoint.y);
                endPoint =
                    new Vector2d(startPoint.x, startPoint.y);
            } else {
                endPoint2 =
                    new Vector2d(origin.x, origin.y);
                endPoint =
                    new Vector2d(origin.x, origin.y);
            }
        }
        // The progress total is estimated from the normal row width; the monitor is advanced only
        // after normal rows.
        final int rowCount = (int) ((bounds.maxY - origin.y) / barWidth[0]) + 1;
        if (monitor != null) {
            monitor.start("", rowCount);
        }
        double strideRatio = 0.0;
        int cycleStep = 0;
        int direction = 1;
        // strideRatio is the fraction of barLength[0] by which each normal row's start shifts per
        // cycle step. Unknown types keep 0 and the inherited label.
        switch (patternType) {
            case 0:
                label = "Stabverband 1:1";
                strideRatio = 1.0;
                break;
            case 1:
                label = "Stabverband 1:2";
                strideRatio = 1.0 / 2.0;
                break;
            case 2:
                label = "Stabverband 1:3";
                strideRatio = 1.0f / 3.0f;
                break;
            case 3:
                label = "Stabverband 1:4";
                strideRatio = 1.0 / 4.0;
                break;
            case 4:
                label = "Stabverband 1:24";
                strideRatio = 1.0f / 24.0f;
                break;
            default:
                break;
        }
        if (returnRows != 0) {
            label += " mit R\u00fccklauf nach " + returnRows + " Reihen";
        }
        // bar positions of the previous and of the current row
        Vector previousRowEnds = new Vector();
        Vector currentRowEnds = new Vector();
        // Starts one below 0, so the first row increments barIndex to 0 and opens a row group.
        barIndex = barsPerRow - 1;
        double currentX = origin.x;
        double currentY = origin.y;
        rowMode = 0;
        // Each pass places one row at currentY, then advances currentY by that row's width.
        while (currentY <= bounds.maxY) {
            if (Log.isEnabled(8L)) {
                Log.log(8L, "----------------------------");
                Log.log(8L, "------ Reihe " + rowNumber + " --------");
                Log.log(8L, "----------------------------");
            }
            if (barsPerRow != -1) {
                // endFlag turns on once a row reaches the end point's y (within 0.001) and stays
                // on; group handling only starts from there.
                if (endPoint == null || currentY >= endPoint.y - 0.001) {
                    endFlag = true;
                }
                if (endFlag) {
                    // After maxRows row groups, barIndex -1 keeps every later row free of group
                    // bars.
                    if (maxRows != -1 && rowsPlaced >= maxRows) {
                        barIndex = -1;
                    } else {
                        // barIndex cycles from 0 to barsPerRow - 1, and only rows with index 0 get
                        // group bars. For example, barsPerRow 3 gives group bars in every third
                        // row.
                        barIndex = ++barIndex % barsPerRow;
                        if (barIndex == 0) {
                            ++rowsPlaced;
                            // When a new row group starts, types 0 and 1 without return rows
                            // restart at origin.x.
                            if ( returnRows == 0 && patternType == 1) {
                                currentX = origin.x;
                            }
                            if ( returnRows == 0 && patternType == 0) {
                                currentX = origin.x;
                            }
                            // A type 1 layout with one bar per row shifts odd rows by half of
                            // barLength[0] + barLength[2].
                            if ( barsPerRow == 1 && patternType == 1
                                    && rowNumber % 2 == 1) {
                                currentX += (barLength[0] + barLength[2]) / 2.0;
                            }
                            double excess;
                            // If the start has run past the end point's x, it is pulled back by
                            // whole group lengths. For example, excess 2500 and group length 1000
                            // subtract 2000.
                            if (endPoint != null && returnRows == 0 
                                    && patternType != 1 
                                    && (excess = currentX - endPoint.x) > 0) {
                                final double groupLength = barLength[0] * (barsPerGroup - 1)
                                        + barLength[2];
                                currentX -= ((int) (excess / groupLength)) * groupLength;
                            }
                        } else if (patternType == 1) {
                            // Type 1 rows inside a row group move half a border length right, plus
                            // a quarter bar length when barsPerRow is odd.
                            currentX += barLength[2] / 2.0;
                            if (barsPerRow % 2 != 0) {
                                currentX += barLength[0] / 4.0;
                            }
                        }
                    }
                }
            }
            // Per-row counters reset; lineState returns to -2 so that the right sweep finds its
            // start column again.
            if (barsPerRow != -1) {
                groupSlot = 0;
                groupsPlaced = 0;
                xIndex = 0;
                if (endPoint != null) {
                    lineState = -2;
                }
            }
            double leftX = currentX;
            // The leftward sweep runs only in mode 0; rows in mode 2 start at bounds.minX and are
            // filled by the rightward sweep alone.
            if (rowMode == 0) {
                do {
                    if (barsPerRow != -1 && barIndex == 0 && endFlag) {
                        rowMode = 0;
                        // Going left, groupSlot starts at 0, so the first group bar comes after
                        // barsPerGroup steps. Group bars are inserted here only when neither
                        // maxGroups nor maxRows is set.
                        groupSlot = ++groupSlot % barsPerGroup;
                        if (groupSlot == 0 && ( maxGroups == -1 
                                || groupsPlaced < maxGroups)) {
                            if (maxGroups == -1 && maxRows == -1) {
                                rowMode = 2;
                                ++groupsPlaced;
                            }
                        }
                    }
                    // leftX moves before placing, so each bar ends where the previous one began,
                    // and the first ends at currentX.
                    leftX -= barLength[rowMode];
                    int barStyle;
                    // Normal bars take style 0, or alternate between 0 and 1 by row parity when
                    // altStyle is set; group bars take style 2.
                    if (rowMode == 0) {
                        if (altStyle) {
                            if (rowNumber % 2 == 0) {
                                barStyle = 0;
                            } else {
                                barStyle = 1;
                            }
                        } else {
                            barStyle = 0;
                        }
                    } else {
                        barStyle = 2;
                    }
                    BarRemainder handle;
                    // A barAdded value other than 1 counts as a placed bar.
                    if ((handle = addWholeBar(leftX, currentY, false, 
                            barStyle, mode)).barAdded != 1) {
                        if (Log.isEnabled(8L)) {
                            Log.debug("bar added in row: " + rowNumber);
                        }
                        if (barsPerRow != -1) {
                            if (noOverlap) {
                                // Records leftX plus the bar length for the next row, then
                                // compares leftX with the previous row's records.
                                currentRowEnds.addElement(new Double(leftX + barLength[rowMode]));
                                final Enumeration elements0 = previousRowEnds.elements();
                                while (elements0.hasMoreElements()) {
                                    if (Math.abs((Double) elements0
                                    .nextElement() - leftX) < minGap) {
                                        noOverlap = false;
                                    }
                                }
                            }
                        }
                    }
                } while (leftX >= bounds.minX - barLength[rowMode]);
            }
            double rightX = currentX;
            // Going right, groupSlot starts at barsPerGroup - 1, so the first counted position
            // already gets a group bar. For example, barsPerGroup 3 places them at counted
            // positions 1, 4 and 7.
            groupSlot = barsPerGroup - 1;
            do {
                if (barsPerRow != -1 && barIndex == 0 && endFlag) {
                    rowMode = 0;
                    // The first column whose bar midpoint would pass endPoint.x becomes lineState,
                    // and group counting starts from that column.
                    if (lineState == -2) {
                        if ( rightX + barLength[0] / 2.0 > endPoint.x) {
                         lineState = xIndex;
                        }
                    }
                    if (lineState != -2) {
                        // With lineState -1 every column counts; otherwise only columns from
                        // lineState onward.
                        if (lineState == -1 || xIndex >= lineState) {
                            groupSlot = ++groupSlot % barsPerGroup;
                            if (groupSlot == 0 
                                    && (maxGroups == -1 
                                    || groupsPlaced < maxGroups)) {
                                rowMode = 2;
                                ++groupsPlaced;
                            }
                        }
                    }
                    ++xIndex;
                }
                // In ring layouts, mode 2 positions advance by whatever addBarOrRemainder returns
                // instead of by a fixed bar length.
                if (rowMode == 2 
                        && ringCount != -1) {
                    rightX += addBarOrRemainder(rightX, currentY, false, rowMode);
                } else {
                    int barStyle;
                    if (rowMode == 0) {
                        if (altStyle) {
                            if(rowNumber % 2 == 0) { 
                                barStyle = 0;
                            } else { 
                                barStyle = 1;
                            }
                        } else {
                            barStyle = 0;
                        }
                    } else {
                        barStyle = 2;
                    }
                    BarRemainder handle;
                    if ((handle = addWholeBar(rightX, currentY, false,
                            barStyle, mode)).barAdded != 1) {
                        if (Log.isEnabled(8L)) {
                            Log.debug("bar added in row: " + rowNumber);
                        }
                        if (barsPerRow != -1) {
                            if (noOverlap) {
                                // Records rightX, the left end of the bar, and compares it with
                                // the previous row's records.
                                currentRowEnds.addElement(new Double(rightX));
                                final Enumeration elements1 = previousRowEnds.elements();
                                while (elements1.hasMoreElements()) {
                                    if (Math.abs((Double) elements1
                                    .nextElement() - rightX) < minGap) {
                                        noOverlap = false;
                                    }
                                }
                            }
                        }
                    }
                    // Advances by the length for the current mode, whether or not addWholeBar
                    // reported the bar as placed.
                    rightX += barLength[rowMode];
                }
            } while (rightX <= bounds.maxX);
            // Grouped layouts always return to mode 0 after a row.
            if (barsPerRow != -1) {
                rowMode = 0;
            }
            if (rowMode == 0) {
                // With return rows, cycleStep swings between 0 and returnRows; for example,
                // returnRows 2 gives 1, 2, 1, 0, 1, 2 over successive rows. Without return rows it
                // only grows.
                if (returnRows != 0) {
                    if (direction == 1) {
                        if (cycleStep < returnRows) {
                            ++cycleStep;
                        }
                        if (cycleStep == returnRows) {
                            direction = 0;
                        }
                    } else {
                        if (cycleStep > 0) {
                            --cycleStep;
                        }
                        if (cycleStep == 0) {
                            direction = 1;
                        }
                    }
                } else {
                    ++cycleStep;
                }
            }
            // Row height follows the row's mode: barWidth[0] or barWidth[2].
            currentY += barWidth[rowMode];
            if (ringCount != -1) {
                // ringIndex starts at 1, so with ringCount 3 the indices run 2, 0, 1, 2, 0, and
                // every third row, starting with the third, uses mode 2.
                ringIndex = ++ringIndex % ringCount;
                rowMode = (ringIndex != 0)
                        ? 0
                        : 2;
            }
            if (rowMode == 0) {
                if (monitor != null) {
                    monitor.advance(1);
                }
                // Normal rows start at origin.x plus barLength[0] * strideRatio * (cycleStep +
                // jitter). For example, type 1 with bar length 400 and cycleStep 3 gives 600.
                currentX = origin.x;
                int jitter = 0;
                // Type 4 adds a random even jitter from -24 to 22 steps.
                if (patternType == 4) {
                    int randomStep = (int) (Math.random() * 24.0);
                    jitter = (randomStep - 12) * 2;
                }
                currentX += barLength[0] * strideRatio * (cycleStep + jitter);
                // With return rows, the end point is rebuilt from endPoint2 for each row and
                // shifted by the same stride once the next row would reach its y.
                if (endPoint2 != null) {
                    if (returnRows != 0) {
                        endPoint = new Vector2d(endPoint2.x, endPoint2.y);
                        if (currentY + barWidth[0] > endPoint.y) {
                            endPoint.x += barLength[0] * strideRatio
                                    * cycleStep;
                        }
                    }
                }
                // rowNumber counts only rows in mode 0.
                ++rowNumber;
            } else {
                // Rows in mode 2 start at the left bound.
                currentX = bounds.minX;
            }
            if (barsPerRow != -1) {
                // The current row's records become the previous row's only while no overlap has
                // been found.
                if (noOverlap) {
                    previousRowEnds = currentRowEnds;
                    currentRowEnds = new Vector();
                }
            }
        }
        if (monitor != null) {
            monitor.done();
        }
        // Rotates the laid-out bars back by angle and returns them as the group.
        return toModel(angle);
    }//createGroup().



}//class BarBondPattern.
