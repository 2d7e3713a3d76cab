/*
 * Lays out pieces in a repeating pattern over the layout bounds and clips them to the region. It
 * stocks offcuts and reuses them as later cuts, then turns the result into drawable regions and,
 * when a browser is present, textured 3D face sets. createGroup drives one pass: it moves a start
 * offset before the bounds, validates the pattern, and builds one list of placed pieces per
 * pattern element through buildElementsWithOffsets and createPlaced. It then merges the lists,
 * converts regions to point arrays, computes texture coordinates, picks textures and emits meshes,
 * in that order. Cut lengths come from a fixed jitter sequence, and seam end positions of
 * neighbouring rows are kept in stopsEven, stopsOdd and rowSegments so that new cuts keep a
 * minimum distance from them. Row and element state such as cumulativeOffset, previousCut,
 * fixingType and specialMode lives in fields that are reset or overwritten per row or per element,
 * so the helpers only make sense in createGroup's call order.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Log;
import com.belretra.x3d.X3DBrowser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Relies on inherited bounds, region, settings, angle, rotationTransform and bar arrays.
 */
public final class PatternLayout extends BarLayout {
    private static Logger log = Logger.getLogger("com.belretra.parquet.PatternParquet");
    /**
     * At -1, findCutWidth returns -1 at once and createPlaced builds pieces without consulting or
     * filling stock; at 1, mergeInto also stores the part trimmed off an overlapping piece as a
     * remnant.
     */
    public int blendMode = -1;
    /**
     * End x positions of the pieces in a row, kept in two lists by row parity; stopsFor hands the
     * other parity's list to the cut search, so each row is checked against the row laid before
     * it.
     */
    public ArrayList stopsEven = new ArrayList();
    public ArrayList stopsOdd = new ArrayList();
    /**
     * Indexed by pattern element; each entry collects one SeamRow per row laid for that element
     * and is only created when irregularRows is set.
     */
    public ArrayList[] rowSegments;
    /**
     * Set by createGroup to the index of the element being built; collectSeamsNear scans
     * rowSegments from 0 up to and including it.
     */
    public int currentRow = 0;
    /**
     * Set by applyDesignRules to 0, 2 or 3 and passed unchanged to the settings' tryTakePiece
     * calls.
     */
    public int specialMode = 0;
    public int elementCount = 0;
    /**
     * Fixing type of the current item's product; seamWidth uses it to choose between a quarter of
     * the length and the item width.
     */
    public String fixingType = "VollflaechigVerklebt";
    /**
     * True once a piece of the current row has been cut; reset at each row start. While set and
     * not in full-cover mode, later pieces of the row stay full length and findCutWidth declines.
     */
    public boolean previousCut = false;
    /**
     * Set per element from the pattern's layout type; also steers stock handling in createPlaced
     * and the texture origin in computeTextureCoords.
     */
    private boolean irregular;
    /**
     * True only for an irregular layout with more than one element; seam stops are then gathered
     * from rowSegments by vertical distance instead of from stopsEven and stopsOdd.
     */
    public boolean irregularRows = false;
    /**
     * Set per element from ItemFlags; when true every visible piece goes through the cut search
     * and findRandomCut stocks no remainder.
     */
    public boolean fullCover = false;
    /**
     * Length of the last piece laid in the row; added to its x to record the seam stop.
     */
    private double lastCutWidth = 0.0;
    /**
     * Sum of length minus cut for every shortened piece of the row, subtracted from each following
     * x so pieces stay butted. Example: a 1200 piece cut to 640 pulls the rest of the row back by
     * 560.
     */
    private double cumulativeOffset = 0.0;
    // fixed sequence of twentieths used instead of random numbers for cut positions
    private int[] jitterTable = {4, 6, 12, 19, 0, 2, 20, 2, 0, 5, 1, 10, 7, 3, 6, 8, 2, 0, 4, 10, 16, 13, 6, 3, 9, 1, 7, 4, 10, 6, 14, 2, 8, 2, 4, 7, 3};
    /**
     * Next position in jitterTable; nextJitter wraps it to zero, and createGroup does not reset
     * it, so repeated passes continue the sequence.
     */
    private int jitterIndex = 0;
    private boolean mirrored;
    /**
     * Overlap tolerance passed to overlapsBy in overlaps and mergeInto.
     */
    private double tolerance = 0.001;
    /**
     * Start point after createGroup has moved it before the bounds' minimum corner; every piece
     * coordinate is measured from it.
     */
    private Vector2d startOffset = new Vector2d(0.0, 0.0);
    /**
     * Pattern and items being laid out; replaced when a layout factory applies to the layout type.
     */
    private Appearance2 patternInstance;
    public ParquetModel renderContext;
    public ItemGroup document;
    /**
     * Texture paths per item, filled in createGroup before drawing and set to null when it
     * finishes.
     */
    public Map itemValues;

    /**
     * Passes null as the second BarLayout argument and keeps the model's item group, from which
     * createGroup reads the item lists.
     */
    public PatternLayout(X3DBrowser browser, ParquetModel model) {
        super(browser, null);
        this.renderContext = model;
        this.document = model.itemGroup;
    }

    /**
     * Adds the bar record for one item. The texture paths come from itemValues, so createGroup
     * must have filled it; boundary holders are built only when a browser exists, and the color
     * follows roundFlag.
     */
    private void renderItem(InstallableItem item) {
        String[] textures = (String[])this.itemValues.get(item);
        BoundaryHolder[] boundaries = null;
        if (this.browser != null) {
            boundaries = this.renderContext.createBoundaries(item.getSurface(), textures, null);
        }

        Color color = this.roundFlag ? this.renderContext.secondaryColor : this.renderContext.primaryColor;
        this.addBar(item.getLength(), item.getWidth(), boundaries, textures, item.getKey(), color);
    }

    /**
     * Packs origin, xAxis and yAxis in that order; buildElementsWithOffsets reads them as offsets
     * 0, 1 and 2.
     */
    public final ArrayList buildElements(Pattern pattern, ItemCondition condition, InstallableItem item, int index) {
        Vector2d[] offsets = new Vector2d[]{condition.origin, condition.xAxis, condition.yAxis};
        return this.buildElementsWithOffsets(pattern, condition, item, offsets, index);
    }

    /**
     * Returns the largest whole multiple of step that fits in the longer side of the bounds, as a
     * positive number. Example: bounds 1000 by 600 and step 130 give count 7 and 910; step -130
     * gives count -7 and also 910. A zero step returns 0 before any division.
     */
    private double roundToStep(double step) {
        if (step == 0.0) {
            return 0.0;
        } else {
            double height = this.bounds.maxY - this.bounds.minY;
            double width = this.bounds.maxX - this.bounds.minX;
            double extent = height > width ? height : width;
            int count = (int)(extent / step);
            return Math.abs(step * (double)count);
        }
    }

    /**
     * Draws a cut length from the jitter sequence. When min and max length are equal, the lower
     * limit is one seam width, and a zero span returns the plain length; otherwise it is two seam
     * widths. Example: max 1200, min 400, width 100 with the default fixing give minWidth 200 and
     * span 1000; jitter 4 adds 200 for a width of 400.
     */
    private double pickSegmentWidth(InstallableItem item) {
        double maxLength = item.getMaxLength();
        double range = maxLength - item.getMinLength();
        double minWidth;
        double span;
        if (range == 0.0) {
            minWidth = this.seamWidth(item);
            span = maxLength - minWidth;
            if (span == 0.0) {
                return item.getLength();
            }
        } else {
            minWidth = this.seamWidth(item) * 2.0;
            span = maxLength - minWidth;
        }

        int attempts = 0;

        double width;
        // Repeats only while the result is below minWidth, which needs a negative span, and stops
        // after 31 draws, returning the last value.
        do {
            int jitter = this.nextJitter();
            double extra = span / 20.0 * (double)jitter;
            width = minWidth + extra;
            ++attempts;
        } while(attempts <= 30 && width < minWidth);

        return width;
    }

    /**
     * Reads designID and fixingID from a Product2 product. The five listed designs set specialMode
     * 2; any other design sets 3 when the alignment is 0 and 0 otherwise. For other products,
     * fixingType and specialMode keep the values of the previous item.
     */
    private void applyDesignRules(InstallableItem item) {
        Object product = item.getProduct();
        if (product != null && product instanceof Product2) {
            Product2 properties = (Product2)product;
            String designId = (String)properties.getProperty("designID");
            this.fixingType = (String)properties.getProperty("fixingID");
            // A missing fixingID falls back to the default type so that seamWidth never compares
            // against null.
            if (this.fixingType == null) {
                this.fixingType = "VollflaechigVerklebt";
            }

            if (!designId.equals("Intarsie") && !designId.equals("Borduere") && !designId.equals("Tozzetto") && !designId.equals("Eckstein") && !designId.equals("Akzentstreifen")) {
                if (item.getAlignment() == 0) {
                    this.specialMode = 3;
                    return;
                }

                this.specialMode = 0;
            } else {
                this.specialMode = 2;
            }

        }
    }

    /**
     * Shoelace formula over each outline at scale 1; outlines are flat x,y arrays, and the modulo
     * closes each ring back to its first point. The signed sums of all outlines are added before
     * the absolute value is taken. Example: square 0,0 2,0 2,2 0,2 contributes 0, 0, 8 and 0,
     * giving 8 / 2 = 4.
     */
    private static double polygonArea(ItemCondition condition, InstallableItem item) {
        double[][] outlines = condition.outline(item.getWidth(), item.getLength(), 1.0);
        double sum = 0.0;

        for(int i = 0; i < outlines.length; ++i) {
            double[] outline = outlines[i];
            double prevX = outline[0];
            double prevY = outline[1];

            for(int j = 0; j < outline.length; j += 2) {
                int next = j + 2;
                double x = outline[next % outline.length];
                double y = outline[(next + 1) % outline.length];
                sum += (prevY + y) * (prevX - x);
                prevX = x;
                prevY = y;
            }
        }

        return Math.abs(sum / 2.0);
    }

    /**
     * Lays one pattern element over the bounds and returns its placed pieces. Offsets 1 and 2 step
     * along columns and rows, and each row is pulled back by its row shift so skewed rows still
     * start before the bounds. In full-cover or irregular layouts each visible piece may be
     * shortened by findCutWidth or findRandomCut, and its end is recorded as a seam stop; other
     * layouts use whole outlines. createPlaced then clips and registers each piece.
     */
    private ArrayList buildElementsWithOffsets(Pattern pattern, ItemCondition condition, InstallableItem item, Vector2d[] offsets, int index) {
        double startX = this.startOffset.x;
        double startY = this.startOffset.y;
        boolean hasVariant = condition.variant != null;
        boolean withArea = condition.withArea;
        // Computed once per element from the unclipped outline and attached to every piece as its
        // weight; null when the condition has no area.
        Double area = withArea ? new Double(polygonArea(condition, item)) : null;
        ArrayList placed = new ArrayList();
        AffineTransform2D transform = new AffineTransform2D();
        this.fullCover = ItemFlags.isFullCover(item);
        this.irregular = "irregular".equals(pattern.layoutType);
        int alignment = item.getAlignment();
        boolean alternate = false;
        boolean forward = true;
        boolean firstPiece = true;
        // Alignment 1 lays rows forward, 2 backward and 3 alternates; other values keep forward.
        // With 3 the flip happens before each row, so the first row is laid backward.
        switch(alignment) {
            case 1:
                forward = true;
                break;
            case 2:
                forward = false;
                break;
            case 3:
                alternate = true;
        }

        // Must run before seam placement, because seamWidth depends on the fixingType it sets.
        this.applyDesignRules(item);
        SeamRow row = null;
        boolean rowUsed = false;
        double rowShiftY = 0.0;
        // The loop limits multiply the steps by |cos rotation|; a value near zero would stop them
        // advancing, so it is treated as 1.
        double cosine = Math.abs(Math.cos(condition.rotation));
        if (cosine < 0.001) {
            cosine = 1.0;
        }

        // A rotated element extends both loop limits by one unit.
        boolean rotated = condition.rotation != 0.0;
        boolean evenRow = true;
        // Irregular layouts stock a complementary cut pair per direction up front; alternating
        // rows need one pair for each direction.
        if (this.irregular) {
            if (alternate) {
                this.placeSeams(item, true);
                this.placeSeams(item, false);
            } else {
                this.placeSeams(item, forward);
            }
        }

        // A column count of -1 fills the bounds; otherwise a fixed grid of rows by columns
        // positions is walked.
        if (condition.columns == -1) {
            // Whole-step multiple of the column offset's y, added to every row shift so rows begin
            // far enough below the bounds.
            double rowBase = this.roundToStep(offsets[1].y);

            // Continues while the row's cosine-scaled y, taken one row back and minus the current
            // shift, stays below maxY.
            for(int rowIndex = 0; startY + offsets[0].y + offsets[2].y * (double)rowIndex * cosine - offsets[2].y * cosine - rowShiftY < this.bounds.maxY + (double)(rotated ? 1 : 0); ++rowIndex) {
                int rowNumber = rowIndex + 1;
                double rowShiftX = offsets[1].x * (double)rowNumber;
                // Each row shifts back by rowNumber column steps on both axes. Example: an xAxis
                // of (0, 50) with rowBase 900 gives row 0 a y shift of 950 and row 1 a shift of
                // 1000.
                rowShiftY = offsets[1].y * (double)rowNumber + rowBase;
                if (alternate) {
                    forward = !forward;
                }

                // Cut tracking restarts per row, so the first visible piece of every row is cut
                // again.
                this.cumulativeOffset = 0.0;
                this.previousCut = false;
                if (this.irregularRows) {
                    row = new SeamRow();
                    rowUsed = false;
                }

                // Clears only this row's parity list; the other list still holds the previous
                // row's stops, which stopsFor compares against.
                if (this.fullCover || this.irregular) {
                    if (evenRow) {
                        this.stopsEven.clear();
                    } else {
                        this.stopsOdd.clear();
                    }
                }

                // When the bounds are no wider than one piece, every column counts as visible.
                double areaWidth = Math.abs(this.bounds.maxX - this.bounds.minX);

                // Same cosine-scaled test as the row loop, but on x and including
                // cumulativeOffset, so shortened pieces make room for more columns.
                for(int column = 0; startX + offsets[0].x + offsets[1].x * (double)column * cosine + offsets[2].x * (double)rowIndex * cosine - rowShiftX - this.cumulativeOffset < this.bounds.maxX + (double)(rotated ? 1 : 0); ++column) {
                    double[][] outline = null;
                    double pieceX = startX + offsets[0].x + offsets[1].x * (double)column + offsets[2].x * (double)rowIndex - rowShiftX - this.cumulativeOffset;
                    double pieceY = startY + offsets[0].y + offsets[1].y * (double)column + offsets[2].y * (double)rowIndex - rowShiftY;
                    transform.setToTranslation(pieceX, pieceY);
                    // Plain layouts keep whole outlines for every piece within one length of the
                    // bounds; pieces further out keep a null outline, which createPlaced drops.
                    if (!this.fullCover && !this.irregular) {
                        if (pieceX - item.getLength() < this.bounds.maxX && pieceX + item.getLength() > this.bounds.minX + 0.001 || areaWidth <= item.getLength()) {
                            outline = condition.outline(item.getWidth(), item.getLength(), 1.0);
                        }
                    } else if (pieceX - item.getLength() < this.bounds.maxX && pieceX + item.getLength() > this.bounds.minX + 0.001 || areaWidth <= item.getLength()) {
                        double cut;
                        // Multi-element irregular layouts record the row's y and check cuts
                        // against stops from nearby rows of this and earlier elements.
                        if (this.irregularRows) {
                            row.rowY = pieceY;
                            rowUsed = true;
                            if (this.rowSegments[this.currentRow] != null) {
                                if (this.previousCut && !this.fullCover) {
                                    outline = condition.outline(item.getWidth(), item.getLength(), 1.0);
                                    this.previousCut = true;
                                    this.lastCutWidth = item.getLength();
                                } else {
                                    // Stops within two piece widths vertically, from any element
                                    // up to the current one.
                                    ArrayList nearby = this.collectSeamsNear(pieceY, 2.0 * item.getWidth());
                                    cut = this.findCutWidth(item, nearby, forward, pieceX);
                                    // -1 means no stocked cut fits, so a fresh jittered cut is
                                    // drawn.
                                    if (cut == -1.0) {
                                        cut = this.findRandomCut(item, nearby, forward, pieceX, this.fullCover);
                                    }

                                    outline = condition.outline(item.getWidth(), cut, 1.0);
                                    this.cumulativeOffset += item.getLength() - cut;
                                    this.lastCutWidth = cut;
                                    this.previousCut = true;
                                }

                                // A zero lastCutWidth falls back to the full length for the
                                // recorded stop.
                                if (this.lastCutWidth == 0.0) {
                                    row.add(pieceX + item.getLength());
                                } else {
                                    row.add(pieceX + this.lastCutWidth);
                                }
                            } else {
                                cut = this.findCutWidth(item, this.stopsFor(evenRow), forward, pieceX);
                                if (cut == -1.0) {
                                    cut = this.findRandomCut(item, this.stopsFor(evenRow), forward, pieceX, this.fullCover);
                                }

                                outline = condition.outline(item.getWidth(), cut, 1.0);
                                this.cumulativeOffset += item.getLength() - cut;
                                this.lastCutWidth = cut;
                                this.previousCut = true;
                            }
                        } else {
                            // After the row's first cut, rows not in full-cover mode use whole
                            // pieces; in full-cover mode every piece goes through the cut search.
                            if (this.previousCut && !this.fullCover) {
                                outline = condition.outline(item.getWidth(), item.getLength(), 1.0);
                                this.previousCut = true;
                                this.lastCutWidth = item.getLength();
                            } else {
                                // firstPiece is cleared once per element, not per row, so only the
                                // element's very first piece of this branch keeps its full length.
                                if (firstPiece) {
                                    firstPiece = false;
                                    cut = item.getLength();
                                } else {
                                    cut = this.findCutWidth(item, this.stopsFor(evenRow), forward, pieceX);
                                }

                                if (cut == -1.0) {
                                    cut = this.findRandomCut(item, this.stopsFor(evenRow), forward, pieceX, this.fullCover);
                                }

                                outline = condition.outline(item.getWidth(), cut, 1.0);
                                this.cumulativeOffset += item.getLength() - cut;
                                this.lastCutWidth = cut;
                                this.previousCut = true;
                            }

                            // Records where this piece ends so that the next row keeps its seams
                            // away from it.
                            if (evenRow) {
                                this.stopsEven.add(Double.valueOf(pieceX + this.lastCutWidth));
                            } else {
                                this.stopsOdd.add(Double.valueOf(pieceX + this.lastCutWidth));
                            }
                        }
                    }

                    ViewState element;
                    // createPlaced returns null for a missing outline or for a piece with nothing
                    // inside the region.
                    if ((element = this.createPlaced(transformPolygon(transform, outline), item, condition, pieceX, forward, hasVariant, withArea)) != null) {
                        element.count = index;
                        element.active = hasVariant;
                        element.weight = area;
                        element.originX = pieceX;
                        element.originY = pieceY;
                        element.item = item;
                        element.handler = condition;
                        placed.add(element);
                    }
                }

                // Rows where no piece was visible add no SeamRow.
                if (this.irregularRows && rowUsed) {
                    this.rowSegments[this.currentRow].add(row);
                }

                // Parity flips every row and chooses which stop list is cleared and filled next.
                evenRow = !evenRow;
            }
        } else {
            for(int rowIndex = 0; rowIndex < condition.rows; ++rowIndex) {
                for(int column = 0; column < condition.columns; ++column) {
                    double pieceX = startX + offsets[0].x + offsets[1].x * (double)column + offsets[2].x * (double)rowIndex;
                    double pieceY = startY + offsets[0].y + offsets[1].y * (double)column + offsets[2].y * (double)rowIndex;
                    transform.setToTranslation(pieceX, pieceY);
                    ViewState element;
                    if ((element = this.createPlaced(transformPolygon(transform, null), item, condition, pieceX, forward, hasVariant, withArea)) != null) {
                        element.count = index;
                        element.active = hasVariant;
                        element.weight = area;
                        element.originX = pieceX;
                        element.originY = pieceY;
                        element.item = item;
                        element.handler = condition;
                        placed.add(element);
                    }
                }
            }
        }

        return placed;
    }

    /**
     * Gathers every stop from SeamRows whose y lies within maxDistance of y, across rowSegments 0
     * through currentRow, keeping duplicates. Example: a maxDistance of 200 around y 500 includes
     * rows from 300 to 700.
     */
    private ArrayList collectSeamsNear(double y, double maxDistance) {
        ArrayList seams = new ArrayList();
        double rowY = 0.0;
        double distance = 0.0;

        for(int i = 0; i <= this.currentRow; ++i) {
            for(int j = 0; j < this.rowSegments[i].size(); ++j) {
                SeamRow row = (SeamRow)this.rowSegments[i].get(j);
                rowY = row.rowY;
                distance = Math.abs(rowY - y);
                if (distance <= maxDistance) {
                    seams.addAll(row.stops);
                }
            }
        }

        return seams;
    }

    /**
     * Returns the list of the opposite parity, which holds the stops of the row laid just before.
     */
    private ArrayList stopsFor(boolean evenRow) {
        return evenRow ? this.stopsOdd : this.stopsEven;
    }

    /**
     * Adds two stock SeamCuts that together make up maxLength: a jittered cut and its rest. When
     * min and max length are equal, the lower limit becomes the seam width. Example: max 1200 and
     * min 400 give span 800; jitter 6 yields 640 with a rest of 560, while jitter 12 yields 880,
     * above the span, so another value is drawn.
     */
    private void placeSeams(InstallableItem item, boolean forward) {
        double maxLength = item.getMaxLength();
        double minLength = item.getMinLength();
        double span = maxLength - minLength;
        if (span == 0.0) {
            minLength = this.seamWidth(item);
            span = maxLength - minLength;
        }

        int attempts = 0;

        double cut;
        // Redraws while the cut is below minLength or above span, for at most 31 draws; the last
        // draw is used even if it is still out of range.
        do {
            int jitter = this.nextJitter();
            double extra = span / 20.0 * (double)jitter;
            cut = minLength + extra;
            ++attempts;
        } while(attempts <= 30 && (cut < minLength || cut > span));

        double rest = maxLength - cut;
        // The fifth argument is true for the cut and false for its rest.
        SeamCut first = new SeamCut(item, item.getWidth(), cut, forward, true);
        this.settings.addStock(first);
        SeamCut second = new SeamCut(item, item.getWidth(), rest, forward, false);
        this.settings.addStock(second);
    }

    /**
     * Returns the next jitterTable value and advances, wrapping to the start after the last entry,
     * so the draws repeat with the table's period.
     */
    private int nextJitter() {
        if (this.jitterIndex >= this.jitterTable.length) {
            this.jitterIndex = 0;
        }

        int jitter = this.jitterTable[this.jitterIndex];
        ++this.jitterIndex;
        return jitter;
    }

    /**
     * Minimum seam distance and shortest allowed cut. Items whose length exceeds their width by
     * less than 0.001 use a quarter of the length. Otherwise "VerleimungInNutUndFeder" and
     * "LeimloseVerbindung" use a quarter of the length, and every other type, including the
     * default, uses the width. Example: a 1200 by 100 item gives 100 with the default and 300 with
     * "VerleimungInNutUndFeder".
     */
    private double seamWidth(InstallableItem item) {
        if (item.getLength() - item.getWidth() < 0.001) {
            return item.getLength() / 4.0;
        } else if (this.fixingType.equals("VerleimungInNutUndFeder")) {
            return item.getLength() / 4.0;
        } else if (this.fixingType.equals("VollflaechigVerklebt")) {
            return item.getWidth();
        } else {
            return this.fixingType.equals("LeimloseVerbindung") ? item.getLength() / 4.0 : item.getWidth();
        }
    }

    /**
     * Tries to reuse a stocked cut. It takes the first SeamCut that matches the item and
     * direction, whose end at x plus length is at least minWidth from every stop, and which is no
     * shorter than the item width; that cut is removed from stock and its length returned. Returns
     * -1 when blending is off, the row was already cut, or nothing fits.
     */
    private double findCutWidth(InstallableItem item, ArrayList stops, boolean forward, double x) {
        boolean free = true;
        if (this.blendMode == -1) {
            return -1.0;
        } else if (this.previousCut) {
            return -1.0;
        } else {
            ArrayList stock = this.settings.stockFor(item);
            double minWidth = this.seamWidth(item);
            this.seamWidth(item);

            for(int i = 0; i < stock.size(); ++i) {
                SeamCut seam;
                if ((seam = (SeamCut)stock.get(i)).matches(item, forward, true)) {
                    double length = seam.cutLength;
                    free = true;

                    for(int j = 0; j < stops.size(); ++j) {
                        // Example: x 1000, length 640 and a stop at 1700 give |1700 - 1640| = 60,
                        // under a seam width of 100, so this cut is rejected.
                        if (Math.abs((Double)stops.get(j) - length - x) < minWidth) {
                            free = false;
                            break;
                        }
                    }

                    if (free && length >= item.getWidth()) {
                        stock.remove(i);
                        return length;
                    }
                }
            }

            return -1.0;
        }
    }

    /**
     * Draws up to 19 jittered lengths and stops at the first that is clear of all stops and not
     * below the seam width. If the last draw was clear, it is returned even when short, and the
     * leftover item length is stocked unless skipRemainder is set. If no draw was clear, the full
     * item length is returned and nothing is stocked.
     */
    private double findRandomCut(InstallableItem item, ArrayList stops, boolean forward, double x, boolean skipRemainder) {
        double cut = -1.0;
        boolean free = true;
        int attempts = 0;
        double minWidth = this.seamWidth(item);

        // The pre-increment makes the body run for attempts 1 to 19.
        while(++attempts != 20) {
            cut = this.pickSegmentWidth(item);
            free = true;

            for(int i = 0; i < stops.size(); ++i) {
                if (Math.abs((Double)stops.get(i) - cut - x) < minWidth) {
                    free = false;
                    break;
                }
            }

            if (free && !(cut < minWidth)) {
                break;
            }
        }

        if (free) {
            if (!skipRemainder) {
                SeamCut remainder = new SeamCut(item, item.getWidth(), item.getLength() - cut, forward, false);
                this.settings.addStock(remainder);
            }

            return cut;
        } else {
            return item.getLength();
        }
    }

    /**
     * Compares each list only with the next one and stops at the first overlapping pair; an empty
     * array or a single list gives false.
     */
    public final boolean hasOverlap(ArrayList[] lists) {
        int count = lists.length;
        boolean overlap = false;

        for(int i = 0; i < count; ++i) {
            ArrayList current = lists[i];
            if (i + 1 < count) {
                ArrayList next = lists[i + 1];
                overlap = this.overlaps(current, next);
                if (overlap) {
                    break;
                }
            }
        }

        return overlap;
    }

    /**
     * Returns true as soon as overlapsBy, with the tolerance, reports any pair of lookup boxes;
     * the cost is the product of both sizes.
     */
    private boolean overlaps(ArrayList first, ArrayList second) {
        for(int i = 0; first.size() > i; ++i) {
            ViewState element = (ViewState)first.get(i);

            for(int j = 0; second.size() > j; ++j) {
                ViewState other = (ViewState)second.get(j);
                if (element.lookup.overlapsBy(other.lookup, this.tolerance)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Combines the per-element lists into one. A single list is returned as it is; without
     * mergeOverlaps all lists are concatenated. With mergeOverlaps, each list is merged into the
     * next, so the last list ends up holding the survivors and the earlier lists are emptied. A
     * cancellation before the start returns an empty list, and a later one stops the loop early.
     */
    private ArrayList mergeLists(ArrayList[] lists, ProgressMonitor monitor) {
        int count = lists.length;
        ArrayList merged = null;
        boolean mergeOverlaps = this.patternInstance.pattern.mergeOverlaps;
        if (count == 1) {
            return lists[0];
        } else {
            if (monitor != null) {
                if (monitor.isCanceled()) {
                    return new ArrayList();
                }

                monitor.beginTask("", count);
            }

            if (!mergeOverlaps) {
                ArrayList all = new ArrayList();

                for(int i = 0; i < count; ++i) {
                    all.addAll(lists[i]);
                    if (monitor != null) {
                        if (monitor.isCanceled()) {
                            break;
                        }

                        monitor.worked(1);
                    }
                }

                if (monitor != null) {
                    monitor.done();
                }

                return all;
            } else {
                for(int i = 0; i < count; ++i) {
                    ArrayList current = lists[i];
                    if (i + 1 < count) {
                        merged = lists[i + 1];
                        this.mergeInto(current, merged);
                    }

                    if (monitor != null) {
                        if (monitor.isCanceled()) {
                            break;
                        }

                        monitor.worked(1);
                    }
                }

                if (monitor != null) {
                    monitor.done();
                }

                return merged;
            }
        }
    }

    /**
     * Moves every source element into target. An element overlapping a target element is reduced
     * to the result of combining it with that element in mode 2, and it is dropped when nothing
     * remains. With blendMode 1 the removed part is stored as a remnant. Source is cleared at the
     * end, so each element ends up in one list only.
     */
    private void mergeInto(ArrayList source, ArrayList target) {
        target.ensureCapacity(source.size() + target.size());
        boolean keep = true;

        for(int i = 0; source.size() > i; ++i) {
            ViewState element = (ViewState)source.get(i);

            for(int j = 0; target.size() > j; ++j) {
                // keep is reset for each target element, so only a null combination, which breaks
                // the loop, drops the element.
                keep = true;
                ViewState other = (ViewState)target.get(j);
                if (element.lookup.overlapsBy(other.lookup, this.tolerance)) {
                    PolygonRegion combined = PolygonRegion.combine(element.source, other.source, 2);
                    if (combined == null) {
                        keep = false;
                        break;
                    } else {
                        keep = true;
                        PolygonRegion original = element.source;
                        // The region is replaced in place, so later combinations in this loop
                        // start from the trimmed shape.
                        element.setSource(combined);
                        if (this.blendMode == 1) {
                            PolygonRegion blend;
                            if ((blend = PolygonRegion.combine(original, combined, 2)) != null) {
                                SeamCut remnant = new SeamCut(element.item, blend);
                                this.settings.addRemnant(remnant);
                                if (log.isLoggable(Level.INFO)) {
                                    log.info("adding blend due to merging different patternElements");
                                }
                            }
                        }
                    }
                }
            }

            if (keep) {
                target.add(element);
            }
        }

        source.clear();
    }

    /**
     * Converts each polyline of the region into an array of [x, y] points, one array per polyline,
     * in the region's order.
     */
    private static double[][][] toPolygons(PolygonRegion region) {
        ArrayList polylines;
        double[][][] polygons = new double[(polylines = region.getPolylines()).size()][][];

        for(int i = 0; i < polylines.size(); ++i) {
            ArrayList polyline = (ArrayList)polylines.get(i);
            polygons[i] = new double[polyline.size()][2];

            for(int j = 0; j < polyline.size(); ++j) {
                Vector2d point = (Vector2d)polyline.get(j);
                polygons[i][j][0] = point.x;
                polygons[i][j][1] = point.y;
            }
        }

        return polygons;
    }

    /**
     * Turns flat x,y outlines into arrays of [x, y] points, translated by transform and rounded to
     * six decimals; an 8-value outline becomes 4 points. A null outline list passes through as
     * null, which createPlaced treats as nothing to place.
     */
    private static double[][][] transformPolygon(AffineTransform2D transform, double[][] outlines) {
        if (outlines == null) {
            return (double[][][])null;
        } else {
            double[][][] polygons = new double[outlines.length][][];

            for(int i = 0; i < outlines.length; ++i) {
                int offset = 0;
                int pointCount = outlines[i].length / 2;
                polygons[i] = new double[pointCount][2];

                for(int j = 0; j < pointCount; ++j) {
                    transform.transform(outlines[i], offset, polygons[i][j], 0, 1);
                    offset += 2;
                    polygons[i][j][0] = round6(polygons[i][j][0]);
                    polygons[i][j][1] = round6(polygons[i][j][1]);
                }
            }

            return polygons;
        }
    }

    /**
     * Rounds to the nearest millionth, with Math.rint sending ties to even. Example: 1.23456789
     * becomes 1.234568.
     */
    private static double round6(double value) {
        return Math.rint(value * 1000000.0) / 1000000.0;
    }

    /**
     * Builds the ViewState for one translated piece. A piece wholly inside the region keeps its
     * shape; one crossing the boundary is clipped, and it is discarded when its clipped box is
     * under 0.001 in either direction. Unless blending is off, stock is consulted: a matching
     * stocked piece gives state 2, and an unmatched clipped piece leaves its offcut in stock or as
     * a remnant.
     */
    private ViewState createPlaced(double[][][] polygons, InstallableItem item, ItemCondition condition, double x, boolean forward, boolean hasVariant, boolean withArea) {
        if (polygons == null) {
            return null;
        } else {
            PolygonRegion piece = PolygonRegion.fromPolygons(polygons);
            double boxWidth = 0.0;
            double boxHeight = 0.0;
            BoundingBox fullBox = null;
            // The unclipped box is measured only for full-cover or variant pieces; other pieces
            // pass 0 for its size.
            if (this.fullCover || hasVariant) {
                fullBox = BoundingBox.fromTransformedPoints(polygons, condition.rotation);
                boxWidth = fullBox.width;
                boxHeight = fullBox.height;
            }

            // Flags pieces starting at the left edge of the bounds; irregular layouts never take
            // stock for them.
            boolean atStart = x <= this.bounds.minX + 0.001;
            // The code treats a null mode-2 combination with the region as the piece lying wholly
            // inside it.
            if (PolygonRegion.combine(piece, this.region, 2) == null) {
                BoundingBox pieceBox;
                if (fullBox == null) {
                    pieceBox = BoundingBox.fromTransformedPoints(polygons, condition.rotation);
                } else {
                    pieceBox = fullBox;
                }

                if (this.blendMode == -1) {
                    return new ViewState(piece, pieceBox.width, pieceBox.height, 0, forward, boxWidth, boxHeight, atStart);
                } else if (withArea) {
                    return new ViewState(piece, pieceBox.width, pieceBox.height, 0, forward, boxWidth, boxHeight, atStart);
                } else if (hasVariant) {
                    // For a variant piece, a matching stocked piece is consumed; otherwise this
                    // piece's outline is added to stock.
                    if (!this.settings.removeMatchingPiece(item, pieceBox)) {
                        this.settings.fillStock(item, polygons, 1);
                        return new ViewState(piece, pieceBox.width, pieceBox.height, 0, forward, boxWidth, boxHeight, atStart);
                    } else {
                        return new ViewState(piece, pieceBox.width, pieceBox.height, 2, forward, boxWidth, boxHeight, atStart);
                    }
                } else if (!hasVariant && this.irregular && this.settings.tryTakePiece(item, pieceBox.width, pieceBox.height, this.blendMode, forward, this.specialMode)) {
                    return new ViewState(piece, pieceBox.width, pieceBox.height, 2, forward, boxWidth, boxHeight, atStart);
                } else {
                    return new ViewState(piece, pieceBox.width, pieceBox.height, 0, forward, boxWidth, boxHeight, atStart);
                }
            } else {
                PolygonRegion clipped;
                // The mode-1 combination is the part of the piece kept inside the region; null
                // means no piece is placed.
                if ((clipped = PolygonRegion.combine(piece, this.region, 1)) != null) {
                    BoundingBox clippedBox;
                    if ((clippedBox = BoundingBox.fromNodesMargin(clipped, condition.rotation)).height < 0.001) {
                        return null;
                    } else if (clippedBox.width < 0.001) {
                        return null;
                    } else {
                        double clippedWidth = clippedBox.width;
                        double clippedHeight = clippedBox.height;
                        if (this.blendMode == -1) {
                            return new ViewState(clipped, clippedBox.width, clippedBox.height, 1, forward, clippedWidth, clippedHeight, atStart);
                        } else {
                            boolean taken = false;
                            // Irregular layouts skip stock for edge-start pieces; other layouts
                            // pass atStart through, and variant pieces that were not taken are
                            // added to stock.
                            if (this.irregular) {
                                if (!atStart) {
                                    taken = this.settings.tryTakePieceStrict(item, clippedBox.width, clippedBox.height, this.blendMode, forward, this.specialMode, false);
                                }
                            } else {
                                taken = this.settings.tryTakePieceStrict(item, clippedBox.width, clippedBox.height, this.blendMode, forward, this.specialMode, atStart);
                                if (!withArea && hasVariant && !taken) {
                                    this.settings.fillStock(item, polygons, 1);
                                }
                            }

                            if (taken) {
                                return new ViewState(clipped, clippedBox.width, clippedBox.height, 2, forward, clippedWidth, clippedHeight, atStart);
                            } else {
                                PolygonRegion offcut;
                                // The offcut is the piece minus its clipped part.
                                if ((offcut = PolygonRegion.combine(piece, clipped, 2)) != null) {
                                    BoundingBox offcutBox;
                                    if (!((offcutBox = BoundingBox.fromNodesMargin(offcut, condition.rotation)).height < 0.001) && !(offcutBox.width < 0.001)) {
                                        BoundingBox wholeBox = BoundingBox.fromTransformedPoints(polygons, condition.rotation);
                                        double widthLeft = wholeBox.width - clippedBox.width;
                                        // An offcut spanning the piece's full height with width
                                        // left over is a straight strip and goes back to stock as
                                        // a SeamCut; any other shape becomes a remnant. Example: a
                                        // 1200-long piece clipped to 900 leaves a 300-long stock
                                        // cut.
                                        if (wholeBox.height - offcutBox.height < 1.0E-4 && widthLeft > 0.001) {
                                            SeamCut stock = new SeamCut(item, offcutBox.height, widthLeft, forward, atStart);
                                            this.settings.addStock(stock);
                                        } else {
                                            SeamCut remnant = new SeamCut(item, offcut);
                                            this.settings.addRemnant(remnant);
                                        }

                                        return new ViewState(clipped, clippedBox.width, clippedBox.height, 0, forward, clippedWidth, clippedHeight, atStart);
                                    } else {
                                        return new ViewState(clipped, clippedBox.width, clippedBox.height, 0, forward, clippedWidth, clippedHeight, atStart);
                                    }
                                } else {
                                    return new ViewState(clipped, clippedBox.width, clippedBox.height, 0, forward, clippedWidth, clippedHeight, atStart);
                                }
                            }
                        }
                    }
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Picks a random index below count that is not in excluded. A count of one returns 0; an empty
     * or full exclusion list picks freely, and a single exclusion is delegated. Otherwise it
     * redraws until the index is not excluded, giving up after 15 draws and returning the last
     * one.
     */
    private int pickIndex(ArrayList excluded, int count) {
        int index = 0;
        int attempts = 0;
        int size = excluded.size();
        if (count == 1) {
            return 0;
        } else if (count == size) {
            return pickIndexExcluding(-1, count);
        } else if (excluded.isEmpty()) {
            return pickIndexExcluding(-1, count);
        } else if (size == 1) {
            return pickIndexExcluding((Integer)excluded.get(0), count);
        } else {
            do {
                double random = Math.random();
                index = (int)(random * (double)count);
                ++attempts;
                if (attempts == 15) {
                    return index;
                }
            } while(excluded.contains(index));

            return index;
        }
    }

    /**
     * Returns a random index below count other than excluded, with at most 15 draws; the fifteenth
     * draw is returned even if it equals excluded. Passing -1 excludes nothing.
     */
    private static int pickIndexExcluding(int excluded, int count) {
        if (count == 1) {
            return 0;
        } else {
            int attempts = 0;

            int index;
            do {
                double random = Math.random();
                index = (int)(random * (double)count);
                ++attempts;
                if (attempts == 15) {
                    return index;
                }
            } while(index == excluded);

            return index;
        }
    }

    /**
     * Textures are picked for all pieces before any piece is drawn, because each pick adds
     * exclusions to later pieces.
     */
    private void layoutPlaced(ArrayList placed) {
        this.assignRandomStarts(placed);

        for(int i = 0; placed.size() > i; ++i) {
            this.renderPlaced((ViewState)placed.get(i));
        }

    }

    /**
     * A single polygon reuses the element's bounding box; pieces with several polygons compute one
     * box per polygon for nudging.
     */
    private void renderPlaced(ViewState element) {
        double[][][] polygons = element.matrix;

        for(int i = 0; i < polygons.length; ++i) {
            BoundingBox box = polygons.length == 1 ? element.lookup : BoundingBox.fromPairs(polygons[i]);
            this.emitPolygons(polygons[i], element, element.drawMatrix[i], box);
        }

    }

    /**
     * Emits one polygon of a placed piece. It registers the item's bar, copies or nudges the
     * vertices outward, chooses a texture and rotates by the layout angle. It then adds a
     * PatternRegion to drawables and drawnItems, and with a browser it also builds a textured
     * mesh.
     */
    private void emitPolygons(double[][] points, ViewState element, float[][] texCoords, BoundingBox box) {
        int slot = element.slot;
        double scaleX = element.scaleX;
        double scaleY = element.scaleY;
        double originX = element.originX;
        double originY = element.originY;
        InstallableItem item = element.item;
        boolean visible = element.visible;
        double rangeX = element.rangeX;
        double rangeY = element.rangeY;
        int count = element.count;
        this.renderItem(item);
        int pointCount = points.length;
        Vector2d range = null;
        // Full-cover and variant pieces report their unclipped range as size; other pieces use the
        // element's scaleY and scaleX, in that order.
        if (this.fullCover || element.active) {
            range = new Vector2d(rangeX, rangeY);
            scaleY = rangeX;
            scaleX = rangeY;
        }

        Vector2d size = new Vector2d(scaleY, scaleX);
        double[][] outline = new double[2][pointCount];
        // Pushes each vertex nudgeStep away from the box centre on both axes, and a vertex exactly
        // on the centre moves to the negative side. Example: with centre x 500 and step 0.5, x 520
        // becomes 520.5 and x 480 becomes 479.5.
        if (this.nudgeEnabled) {
            double centerX = (box.maxX + box.minX) / 2.0;
            double centerY = (box.maxY + box.minY) / 2.0;

            for(int i = pointCount - 1; i >= 0; --i) {
                if (points[i][0] - centerX > 0.0) {
                    outline[0][i] = points[i][0] + this.nudgeStep;
                } else {
                    outline[0][i] = points[i][0] - this.nudgeStep;
                }

                if (points[i][1] - centerY > 0.0) {
                    outline[1][i] = points[i][1] + this.nudgeStep;
                } else {
                    outline[1][i] = points[i][1] - this.nudgeStep;
                }
            }
        } else {
            for(int i = pointCount - 1; i >= 0; --i) {
                outline[0][i] = points[i][0];
                outline[1][i] = points[i][1];
            }
        }

        int textureIndex = 0;
        // Pieces without a pick from assignRandomStarts draw a random index over itemCounts[0].
        if (element.selectedIndex != -1) {
            textureIndex = element.selectedIndex;
        } else {
            double random = Math.random();
            textureIndex = (int)(random * (double)this.itemCounts[0]);
        }

        Vector2d origin = null;
        // Vertices and the origin pass through rotationTransform only when the layout angle is
        // non-zero.
        if (this.angle != 0.0) {
            double[] point = new double[2];

            for(int i = 0; i < pointCount; ++i) {
                point[0] = outline[0][i];
                point[1] = outline[1][i];
                this.rotationTransform.transform(point, 0, point, 0, 1);
                outline[0][i] = point[0];
                outline[1][i] = point[1];
            }

            point[0] = originX;
            point[1] = originY;
            this.rotationTransform.transform(point, 0, point, 0, 1);
            origin = new Vector2d(point[0], point[1]);
        } else {
            origin = new Vector2d(originX, originY);
        }

        item.getAlignment();
        int flags = 0;
        if (this.altStyle) {
            flags |= 4;
        } else {
            flags |= 32;
        }

        if (this.roundFlag) {
            flags |= 8;
        }

        String barName = this.barNames[0][textureIndex];
        PatternRegion patternRegion;
        // Full-cover and variant pieces use the constructor that also carries the range vector.
        if (!this.fullCover && !element.active) {
            patternRegion = new PatternRegion(item.getKey(), size, outline, this.barColors[0], flags, slot, barName, texCoords, origin, item, visible, count, this.elementCount, element.active);
        } else {
            patternRegion = new PatternRegion(item.getKey(), size, outline, this.barColors[0], flags, slot, barName, texCoords, origin, item, visible, range, count, this.elementCount, element.active);
        }

        patternRegion.customArea = element.weight;
        this.drawables.addElement(patternRegion);
        this.drawnItems.addElement(patternRegion);
        if (this.browser != null) {
            // vertices as (x, 0, y) triples
            float[] coords = new float[pointCount * 3];
            int offset = 0;

            for(int i = 0; i < pointCount; ++i) {
                coords[offset] = (float)outline[0][i];
                offset += 2;
                coords[offset] = (float)outline[1][i];
                ++offset;
            }

            this.buildMesh(0, textureIndex, texCoords, coords);
        }

    }

    /**
     * Builds one X3D shape for a single polygon. All vertices form one face ended by -1. If
     * hasBackFacingFace reports a face against the reference, the face is triangulated and
     * remapped, and otherwise a fan index list is built. Texture coordinates are interleaved as
     * u,v per vertex and indexed like the coordinates before the shape is appended to shapes.
     */
    private void buildMesh(int barSet, int textureIndex, float[][] texCoords, float[] coords) {
        ShapeNode shape = this.browser.createShape();
        FaceSetAccessor faceSet = this.browser.createIndexedFaceSet();
        shape.setGeometry(faceSet);
        shape.setAppearance(ParquetModel.appearanceFactory.create(this.barSets[barSet], textureIndex));
        FloatArrayHolder coordinate = this.browser.createCoordinate();
        coordinate.setValues(coords);
        faceSet.setCoord(coordinate);
        int vertexCount = coords.length / 3;
        int[] indices;
        (indices = new int[vertexCount + 1])[vertexCount] = -1;

        for(int i = 0; i < vertexCount; ++i) {
            indices[i] = i;
        }

        // Splits the index list at each -1 into faces, here a single face.
        int[][] faces = Util3D.splitIndexGroups(indices);
        float[][] tuples = Util3D.toTuples(coords, 3);
        float[][][] facePoints = Util3D.gatherByIndices(tuples, faces);
        float[] reference = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F};
        float[][] references = new float[faces.length][];

        for(int i = 0; i < faces.length; ++i) {
            references[i] = reference;
        }

        int[] coordIndex;
        if (Util3D.hasBackFacingFace(facePoints, references)) {
            if (Log.isEnabled(8L)) {
                Log.write(8L, "Polygon ist konkav !");
            }

            int[][][] triangles = Util3D.triangulateAll(facePoints, references);
            int[][] concave = Util3D.remapTriangulation(faces, triangles);
            coordIndex = Util3D.joinIndexGroups(concave);
        } else {
            coordIndex = Util3D.triangleFanToIndices(faces);
        }

        faceSet.setCoordIndex(coordIndex);
        FloatArrayNode texCoord = this.browser.createTextureCoordinate();
        // One u,v pair per vertex, so the texture index can reuse coordIndex.
        float[] uv = new float[texCoords[0].length * 2];

        for(int i = 0; i < texCoords[0].length; ++i) {
            uv[i * 2] = texCoords[0][i];
            uv[i * 2 + 1] = texCoords[1][i];
        }

        texCoord.setValues(uv);
        faceSet.setTexCoord(texCoord);
        faceSet.setTexCoordIndex(coordIndex);
        this.shapes.addElement(shape);
    }

    /**
     * Runs one full layout pass and returns toModel(0.0). It clears stock, sets the start point
     * and rotation, moves the start before the bounds and validates the pattern and its items. It
     * builds one piece list per element and loads texture paths per item, then merges, converts,
     * textures and draws. A failed check logs any messages and returns the model with no pieces.
     * Progress covers count + 2 × count + 1 units: one at the start, one per element built, and
     * the merge reported through a tracker of 2 × count.
     */
    @Override
    public final TransformNode2 createGroup(ProgressMonitor monitor) {
        this.settings.clear();
        this.initStart(new Vector2d(0.0, 0.0), true, new Double(this.barLength[0]));
        this.rotateLayout(-this.angle);
        this.startOffset = new Vector2d(this.startPoint.x, this.startPoint.y);
        // Moves the start down by whole bar widths until it lies below minY. Example: start y 250,
        // minY 0 and width 100 give 2 + 1 = 3 rows, so y becomes -50.
        if (this.startPoint.y > this.bounds.minY) {
            double distance = this.startPoint.y - this.bounds.minY;
            int rowsBefore = (int)(distance / this.barWidth[0]) + 1;
            this.startOffset.y -= (double)rowsBefore * this.barWidth[0];
        }

        // Moves x back by whole multiples of twice the bar length. Example: start x 1000, minX 0
        // and length 400 give a step of 800 and 1 + 1 = 2 steps, so x becomes -600.
        if (this.startPoint.x > this.bounds.minX) {
            double step = this.barLength[0] * 2.0;
            double distance = this.startPoint.x - this.bounds.minX;
            int columnsBefore = (int)(distance / step) + 1;
            this.startOffset.x -= (double)columnsBefore * step;
        }

        ArrayList items;
        // roundFlag selects the secondary item list; the pattern comes from the first entry's
        // primary appearance.
        if (this.roundFlag) {
            items = this.document.secondaryItems;
        } else {
            items = this.document.primaryItems;
        }

        this.patternInstance = ((Settings)items.get(0)).primary;
        Pattern pattern = this.patternInstance.pattern;
        MessageLog messages = new MessageLog();
        // Each check writes its problems to messages, and the log entry is made only when there
        // are any.
        if (!pattern.validate(messages)) {
            if (messages.size() > 0) {
                log.severe("Can't update the values for PatternDefinition '" + pattern.key + "':" + messages.format());
            }

            return this.toModel(0.0);
        } else if (!pattern.passesItems(this.patternInstance.items, messages)) {
            if (messages.size() > 0) {
                log.severe("Can't update the values for PatternDefinition '" + pattern.key + "':" + messages.format());
            }

            return this.toModel(0.0);
        } else {
            ProgressTracker tracker = null;
            String layoutType;
            PatternLayoutFactory factory;
            // A registered factory for the layout type may replace the pattern instance; pattern
            // is read again so later steps use the replacement.
            if ((layoutType = pattern.layoutType) != null && (factory = PatternLayoutFactory.lookup(layoutType)) != null) {
                this.patternInstance = factory.apply(this.patternInstance);
                pattern = this.patternInstance.pattern;
            }

            ArrayList elements = pattern.elements;
            this.elementCount = elements.size();
            if (monitor != null) {
                int count = this.elementCount;
                int steps = this.elementCount * 2;
                monitor.beginTask("", count + steps + 1);
                monitor.worked(1);
                tracker = new ProgressTracker(monitor, steps);
            }

            ArrayList[] lists = new ArrayList[this.elementCount];
            // Without a layout type, elements are built from a copy of the instance, and each
            // copied condition is also written back into the pattern's element at the same index.
            if (layoutType == null) {
                Appearance2 copy = new Appearance2();
                this.patternInstance.copyTo(copy);
                ArrayList copiedElements;
                this.elementCount = (copiedElements = copy.pattern.elements).size();

                for(int i = 0; i < this.elementCount; ++i) {
                    ItemCondition condition = (ItemCondition)copiedElements.get(i);
                    condition.copyTo(pattern.getElement(i));
                    InstallableItem item = copy.getItem(i);
                    lists[i] = this.buildElements(pattern, condition, item, i);
                    if (monitor != null) {
                        if (monitor.isCanceled()) {
                            break;
                        }

                        monitor.worked(1);
                    }
                }
            } else {
                // Multi-element irregular layouts track seam rows; currentRow must be set and its
                // list created before building, because buildElementsWithOffsets reads it and
                // appends to it.
                this.irregularRows = layoutType.equals("irregular") && this.elementCount > 1;
                if (this.irregularRows) {
                    this.rowSegments = new ArrayList[this.elementCount];

                    for(int i = 0; i < this.elementCount; ++i) {
                        this.currentRow = i;
                        this.rowSegments[i] = new ArrayList();
                        ItemCondition condition = (ItemCondition)elements.get(i);
                        lists[i] = this.buildElements(pattern, condition, this.patternInstance.getItem(i), i);
                        if (monitor != null) {
                            if (monitor.isCanceled()) {
                                break;
                            }

                            monitor.worked(1);
                        }
                    }
                } else {
                    for(int i = 0; i < this.elementCount; ++i) {
                        ItemCondition condition = (ItemCondition)elements.get(i);
                        lists[i] = this.buildElements(pattern, condition, this.patternInstance.getItem(i), i);
                        if (monitor != null) {
                            if (monitor.isCanceled()) {
                                break;
                            }

                            monitor.worked(1);
                        }
                    }
                }
            }

            // Texture paths are loaded once per distinct item; renderItem and assignRandomStarts
            // read them, so this must come before layoutPlaced.
            this.itemValues = new HashMap();

            for(int i = 0; i < this.elementCount; ++i) {
                InstallableItem item = this.patternInstance.getItem(i);
                if (this.itemValues.get(item) == null) {
                    String[] textures = item.getFilePaths(this.renderContext.sourceFile);
                    this.itemValues.put(item, textures);
                }
            }

            // Order matters: merging fixes the final regions, assignCoordinates turns them into
            // point arrays, computeTextureCoords reads those, and layoutPlaced draws with both.
            ArrayList placed = this.mergeLists(lists, tracker);
            this.assignCoordinates(placed);
            this.computeTextureCoords(placed);
            this.layoutPlaced(placed);
            this.altStyle = true;
            this.itemValues = null;
            if (monitor != null) {
                monitor.done();
            }

            return this.toModel(0.0);
        }
    }

    /**
     * Fills element.matrix with point arrays from each element's final region;
     * computeTextureCoords and renderPlaced depend on it.
     */
    private void assignCoordinates(ArrayList placed) {
        for(int i = 0; placed.size() > i; ++i) {
            ViewState element = (ViewState)placed.get(i);
            PolygonRegion source = element.source;
            element.matrix = toPolygons(source);
        }

    }

    /**
     * Maps each vertex (x, 0, y) through a matrix built from the piece origin with
     * fromRotationVector, pre-multiplied by the inverse rotation about the y axis. The result's z
     * is divided by the item width and its x by the maximum length. Example: width 100, maximum
     * length 1200 and a transformed point (600, 0, 50) give 0.5 and 0.5.
     */
    private void computeTextureCoords(ArrayList placed) {
        Vector3f2 point = new Vector3f2();

        for(int i = 0; placed.size() > i; ++i) {
            ViewState element = (ViewState)placed.get(i);
            boolean locked = element.locked;
            float width = (float)element.item.getWidth();
            float length = (float)element.item.getMaxLength();
            double rotation = element.handler.rotation;
            Vector4f axisAngle = new Vector4f(0.0F, 1.0F, 0.0F, (float)rotation);
            Matrix4 rotationMatrix = Matrix4.fromInverseRotation(axisAngle);
            double originX = element.originX;
            double originY = element.originY;
            // Irregular locked pieces anchor at their box's left edge minus the length they lack.
            // Example: maximum length 1200, scaleX 900 and minX 100 give an origin x of -200.
            if (this.irregular && locked) {
                double overhang = length - element.scaleX;
                originX = element.lookup.minX - overhang;
            }

            Matrix4 matrix = Matrix4.fromRotationVector(new Vector3f2((float)originX, 0.0F, (float)originY));
            matrix.preMultiplyBy(rotationMatrix);
            int polygonCount = element.matrix.length;
            float[][][] coords = new float[polygonCount][][];

            for(int j = 0; j < polygonCount; ++j) {
                int pointCount = element.matrix[j].length;
                coords[j] = new float[2][pointCount];

                for(int k = 0; k < pointCount; ++k) {
                    point.x = (float)element.matrix[j][k][0];
                    point.y = 0.0F;
                    point.z = (float)element.matrix[j][k][1];
                    matrix.transformInPlace(point);
                    coords[j][0][k] = point.z / width;
                    coords[j][1][k] = point.x / length;
                }
            }

            element.drawMatrix = coords;
        }

    }

    /**
     * Chooses a texture index per piece so that touching pieces of the same item tend to differ.
     * The first piece picks freely, and each later piece avoids the indices pushed to it earlier.
     * After a pick, the index is added to every still unpicked piece with the same key whose box
     * intersects within 0.01, so the scan is quadratic in the piece count.
     */
    private void assignRandomStarts(ArrayList placed) {
        int size = placed.size();

        for(int i = 0; i < size; ++i) {
            ViewState element = (ViewState)placed.get(i);
            InstallableItem item = element.item;
            int textureCount = ((String[])this.itemValues.get(item)).length;
            BoundingBox box = element.lookup;
            if (i == 0) {
                element.selectedIndex = pickIndexExcluding(-1, textureCount);
            } else {
                element.selectedIndex = this.pickIndex(element.indices, textureCount);
            }

            for(int j = 0; j < size; ++j) {
                if (i != j) {
                    ViewState other = (ViewState)placed.get(j);
                    String key = element.item.getKey();
                    if (key.equals(other.item.getKey()) && box.intersects(other.lookup, 0.01) && other.selectedIndex == -1) {
                        other.addIndex(element.selectedIndex);
                    }
                }
            }
        }

    }

    /**
     * Returns half a bar length when half the position, taken modulo the bar length, exceeds
     * threshold and lies in the first half of a bar, or in the second half when mirrored;
     * otherwise 0. Example: length 400 and position 300 give 150, below 200, so 200 is returned
     * unmirrored; position 500 gives 250 and returns 0.
     */
    @Override
    public final double gapOffset(double position, double threshold) {
        double barLength = this.barLength[0];
        double remainder = position / 2.0 % barLength;
        if (remainder > threshold) {
            if (!this.mirrored && remainder < barLength / 2.0 || this.mirrored && remainder > barLength / 2.0) {
                return barLength / 2.0;
            }
        }

        return 0.0;
    }

    /**
     * One laid row, holding its y and the x positions where its pieces end, as read by
     * collectSeamsNear.
     */
    private static final class SeamRow {
        public double rowY = 0.0;
        public ArrayList stops = new ArrayList();

        public final void add(Double stop) {
            this.stops.add(stop);
        }
    }
}
