/*
 * Wraps a Graphics2D and draws through it while keeping two copies of the drawing state: current
 * holds what callers asked for, and state records what has already been pushed to g2. Setters only
 * change current; each draw call first runs applyClipAndAlpha, applyColor or applyStroke to push
 * the clip, stateBits, color and stroke that differ. Integer translations are added to coordinates
 * by hand through offsetX and offsetY until a Shape or a Paint requires an AffineTransform, at
 * which point the offsets move into that transform. save and restore keep a stack of reused
 * SavedState slots that share the clip region until the region is next changed.
 */
package esign;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.plaf.basic.BasicGraphicsUtils;

// Referenced classes of package esign:
//            ClipRegion

public final class ClipTranslatingGraphics extends Graphics2 {

    /**
     * Starts with no save depth, no transform and no cached stroke; init then fills the default
     * colors and the starting clip, which it reads from g2.
     */
    public ClipTranslatingGraphics(Graphics2D g) {
        state = new GraphicsState();
        current = new SavedState();
        transformDirty = false;
        stroke = null;
        clipDirty = false;
        savedStates = new ArrayList();
        saveDepth = 0;
        offsetX = 0;
        offsetY = 0;
        g2 = g;
        init();
    }

    /**
     * Fills use current.background as the g2 color; the color is set only when it differs from
     * what g2 reports.
     */
    private void applyColor() {
        if(!current.background.equals(g2.getColor()))
            g2.setColor(current.background);
        applyClipAndAlpha();
    }

    private void applyClipAndAlpha() {
        // Clip regions are compared by reference, so a region changed in place is pushed again
        // only if state.clipRegion was cleared first, as clipTo does.
        if(state.clipRegion != current.clipRegion) {
            state.clipRegion = current.clipRegion;
            current.clipRegion.applyTo(g2, offsetX, offsetY);
        }
        // Runs before the stroke check in applyStroke, so any change to the dash, cap or join bits
        // clears the cached stroke in time for it to be rebuilt below.
        if(state.stateBits != current.stateBits) {
            applyRenderingHints(state.stateBits, current.stateBits);
            state.stateBits = current.stateBits;
        }
    }

    /**
     * Prepares g2 for outline drawing: clip and hint bits first, then foreground color, then a
     * BasicStroke rebuilt only when the cache was cleared.
     */
    private void applyStroke() {
        applyClipAndAlpha();
        if(!current.foreground.equals(g2.getColor()))
            g2.setColor(current.foreground);
        if(state.lineWidth != current.lineWidth) {
            state.lineWidth = current.lineWidth;
            stroke = null;
        }
        if(stroke == null) {
            // Dash code 2 selects 3-on/3-off, 3 selects 2-on/2-off, 4 and 5 select the longer
            // mixed patterns, and any other value gives a solid line; the last float is the dash
            // phase.
            switch(getDashBits()) {
            case 2: // '\002'
                stroke = new BasicStroke(state.lineWidth, capStyle(), joinStyle(), 10F, dashPattern3, 0.0F);
                break;

            case 3: // '\003'
                stroke = new BasicStroke(state.lineWidth, capStyle(), joinStyle(), 10F, dashPattern2, 1.0F);
                break;

            case 4: // '\004'
                stroke = new BasicStroke(state.lineWidth, capStyle(), joinStyle(), 10F, dashPattern4, 2.0F);
                break;

            case 5: // '\005'
                stroke = new BasicStroke(state.lineWidth, capStyle(), joinStyle(), 10F, dashPattern6, 2.0F);
                break;

            default:
                stroke = new BasicStroke(state.lineWidth, capStyle(), joinStyle());
                break;
            }
            g2.setStroke(stroke);
        }
    }

    /**
     * Maps the two cap bits to BasicStroke cap constants: 2 gives CAP_ROUND (1), 3 gives
     * CAP_SQUARE (2), and 0 or 1 give CAP_BUTT (0).
     */
    private int capStyle() {
        short cap = 0;
        switch(getCapBits()) {
        case 2: // '\002'
            cap = 1;
            break;

        case 3: // '\003'
            cap = 2;
            break;
        }
        return cap;
    }

    /**
     * Same mapping for the join bits: 2 gives JOIN_ROUND, 3 gives JOIN_BEVEL, and anything else
     * gives JOIN_MITER.
     */
    private int joinStyle() {
        byte join = 0;
        switch(getLineJoin()) {
        case 2: // '\002'
            join = 1;
            break;

        case 3: // '\003'
            join = 2;
            break;
        }
        return join;
    }

    // Gives the current state its own clip region before it is modified, so saved states stay untouched.
    private void ensureClipOwned() {
        if(clipDirty) {
            clipDirty = false;
            // When state pointed at the shared region, it is moved to the copy as well, so copying
            // alone does not make applyClipAndAlpha push the clip again.
            boolean shared = state.clipRegion == current.clipRegion;
            current.clipRegion = current.clipRegion.copy();
            if(shared)
                state.clipRegion = current.clipRegion;
        }
    }

    /**
     * Narrows the clip to the rectangle, taking right() and bottom() as its far edges; clearing
     * state.clipRegion makes the next draw push the narrowed region to g2.
     */
    @Override
    public final void clipTo(Rectangle2 rect) {
        if(current.clipRegion == null) {
            throw new IllegalStateException("The current clipping area does not support intersection.");
        } else {
            ensureClipOwned();
            current.clipRegion.intersect(rect.x, rect.y, rect.right(), rect.bottom());
            state.clipRegion = null;
            return;
        }
    }

    @Override
    public final void dispose() {
        // Pops every saved level in turn, leaving g2 in the state it had at the first save.
        for(; saveDepth > 0; restore());
    }

    @Override
    public final void drawDashedRect(int x, int y, int width, int height) {
        applyStroke();
        // Width and height grow by one so the dashed outline reaches the same right and bottom
        // edges that drawRect covers.
        BasicGraphicsUtils.drawDashedRect(g2, x + offsetX, y + offsetY, width + 1, height + 1);
    }

    @Override
    public final void drawLine(int x1, int y1, int x2, int y2) {
        applyStroke();
        g2.drawLine(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY);
    }

    @Override
    public final void drawOval(int x, int y, int width, int height) {
        applyStroke();
        g2.drawOval(x + offsetX, y + offsetY, width, height);
    }

    @Override
    public final void draw(Shape shape) {
        applyStroke();
        // A Shape cannot be offset by adding integers, so any pending offset is first moved into
        // an AffineTransform on g2.
        applyTransform(false);
        g2.draw(shape);
    }

    @Override
    public final void drawPolygon(int inPoints[]) {
        applyStroke();
        try {
            // Points are shifted in the caller's array; the finally block shifts them back, even
            // if drawing throws, so the array ends up as it was passed in.
            offsetPoints(inPoints, offsetX, offsetY);
            int points[][] = splitPoints(inPoints);
            g2.drawPolygon(points[0], points[1], points[0].length);
        }
        finally {
            offsetPoints(inPoints, -offsetX, -offsetY);
        }
    }

    @Override
    public final void drawPolygon(PointList points) {
        drawPolygon(points.toIntArray());
    }

    @Override
    public final void drawPolyline(int inPoints[]) {
        applyStroke();
        try {
            offsetPoints(inPoints, offsetX, offsetY);
            int points[][] = splitPoints(inPoints);
            g2.drawPolyline(points[0], points[1], points[0].length);
        }
        finally {
            offsetPoints(inPoints, -offsetX, -offsetY);
        }
    }

    @Override
    public final void drawPolyline(PointList points) {
        drawPolyline(points.toIntArray());
    }

    @Override
    public final void drawRect(int x, int y, int width, int height) {
        applyStroke();
        g2.drawRect(x + offsetX, y + offsetY, width, height);
    }

    @Override
    public final void fillOval(int x, int y, int width, int height) {
        applyColor();
        g2.fillOval(x + offsetX, y + offsetY, width, height);
    }

    @Override
    public final void fill(Shape shape) {
        applyColor();
        applyTransform(false);
        g2.fill(shape);
    }

    @Override
    public final void fillPolygon(int inPoints[]) {
        applyColor();
        try {
            offsetPoints(inPoints, offsetX, offsetY);
            int points[][] = splitPoints(inPoints);
            g2.fillPolygon(points[0], points[1], points[0].length);
        }
        finally {
            offsetPoints(inPoints, -offsetX, -offsetY);
        }
    }

    @Override
    public final void fillPolygon(PointList points) {
        fillPolygon(points.toIntArray());
    }

    @Override
    public final void fillRect(int x, int y, int width, int height) {
        applyColor();
        g2.fillRect(x + offsetX, y + offsetY, width, height);
    }

    /**
     * Writes the clip bounds into the caller's rectangle and returns that same object; throws when
     * no clip region is held.
     */
    @Override
    public final Rectangle2 getClip(Rectangle2 rect) {
        if(current.clipRegion != null) {
            current.clipRegion.toRectangle(rect);
            return rect;
        } else {
            throw new IllegalStateException("Clipping can no longer be queried due to transformations");
        }
    }

    @Override
    public final Font getFont() {
        return current.font;
    }

    /**
     * Cap bits sit at 4–5, join bits at 6–7 and dash bits at 0–2 of current.stateBits.
     */
    private int getCapBits() {
        return (current.stateBits & CAP_MASK) >> CAP_SHIFT;
    }

    private int getLineJoin() {
        return (current.stateBits & JOIN_MASK) >> JOIN_SHIFT;
    }

    private int getDashBits() {
        return current.stateBits & DASH_MASK;
    }

    @Override
    public final int getLineWidth() {
        return current.lineWidth;
    }

    private void init() {
        current.background = state.background = Color.WHITE;
        current.foreground = state.foreground = Color.BLACK;
        current.stateBits |= 0;
        // state starts with the same bits as current, so the first draw does not run
        // applyRenderingHints.
        state.stateBits = current.stateBits;
        current.clipRegion = new ClipRegion(g2.getClipBounds());
    }

    // Switches from manual offsets to an AffineTransform when forced or when an offset is pending.
    private void applyTransform(boolean needQuality) {
        if(needQuality || offsetX != 0 || offsetY != 0) {
            if(transform == null) {
                transform = new AffineTransform();
                transformDirty = true;
                // Example: offsets (10, 5) become a translation of (10, 5) and are reset to zero,
                // so integer draws that add the offsets still land in the same place.
                transform.translate(offsetX, offsetY);
                offsetX = 0;
                offsetY = 0;
                g2.setTransform(transform);
                current.stateBits |= DIRTY_FLAG;
            }
        }
    }

    /**
     * Pops one level; with saveDepth at zero the list lookup at -1 throws
     * IndexOutOfBoundsException.
     */
    @Override
    public final void restore() {
        restoreFrom((SavedState)savedStates.get(--saveDepth));
    }

    /**
     * Refuses to save while the clip region is null. Each level reuses the list slot at saveDepth
     * when one exists, so a save after a restore allocates nothing.
     */
    @Override
    public final void save() {
        if(current.clipRegion == null)
            throw new IllegalStateException("The clipping has been modified ina way that cannot be saved and restored.");

        try
        {
            current.dx = offsetX;
            current.dy = offsetY;
            // The matrix is copied into a new array only when the transform changed since the last
            // save; otherwise the snapshot shares the array already held in current.matrix.
            if(transformDirty) {
                transformDirty = false;
                transform.getMatrix(current.matrix = new double[6]);
            }
            SavedState state;
            if(savedStates.size() > saveDepth) {
                state = (SavedState)savedStates.get(saveDepth);
                state.copyFrom(current);
            } else {
                // clone is shallow, so the new snapshot shares clipRegion, matrix and hints with
                // current.
                savedStates.add(current.clone());
            }
            // The clip region is now shared with the snapshot, so the next clipTo or translate
            // must copy it before changing it.
            clipDirty = true;
            saveDepth ++;
        }
        catch(CloneNotSupportedException _ex) {
            throw new RuntimeException(_ex);
        }
    }

    /**
     * Compares old and new bits to see which settings changed. Example: if only bit 3 flips on, g2
     * switches to XOR mode with black and the early return below is taken.
     */
    private void applyRenderingHints(int oldBits, int newBits) {
        if(oldBits == newBits)
            return;
        int delta = oldBits ^ newBits;
        if((delta & DASH_MASK) != 0)
            stroke = null;
        if((delta & XOR_FLAG) != 0)
            if((newBits & XOR_FLAG) != 0)
                g2.setXORMode(Color.BLACK);
            else
                g2.setPaintMode();
        // Removes the XOR and dash bits that have been handled; if nothing else changed, the join,
        // cap and hint checks are skipped.
        if((delta &= ~(XOR_FLAG | DASH_MASK)) == 0)
            return;
        if((delta & JOIN_MASK) != 0)
            stroke = null;
        if((delta & CAP_MASK) != 0)
            stroke = null;
        if((delta & ANTIALIAS_MASK) != 0) {
            // Field value 2 turns antialiasing on, 1 turns it off, and 0 or 3 restore the default
            // hint.
            int quality = (newBits & ANTIALIAS_MASK) >> ANTIALIAS_SHIFT;
            switch(quality - 1) {
            case 1: // '\001'
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                break;

            case 0: // '\0'
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                break;

            default:
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
                break;
            }
        }
        if((delta & TEXT_ANTIALIAS_MASK) != 0) {
            // The text antialias field at bits 10–11 uses the same 2/1/other mapping.
            int quality = (newBits & TEXT_ANTIALIAS_MASK) >> TEXT_ANTIALIAS_SHIFT_2;
            switch(quality - 1) {
            case 1: // '\001'
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                break;

            case 0: // '\0'
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                break;

            default:
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);
                break;
            }
        }
    }

    /**
     * Reapplies the top saved level without popping it, so it can be called repeatedly between one
     * save and one restore.
     */
    @Override
    public final void restoreState() {
        restoreFrom((SavedState)savedStates.get(saveDepth - 1));
    }

    /**
     * The plain colors are set before the paints because setBackgroundColor and setColor clear
     * fillPaint and strokePaint; setPaintStyle and setPaint then put back the saved paints.
     */
    private void restoreFrom(SavedState gstate) {
        setMatrix(gstate.matrix);
        current.clipRegion = gstate.clipRegion;
        // The restored region is still held by the snapshot, so it must be copied before it is
        // next changed.
        clipDirty = true;
        setBackgroundColor(gstate.background);
        setPaintStyle(gstate.fillPaint);
        setColor(gstate.foreground);
        setPaint(gstate.strokePaint);
        markDirty();
        setLineWidth(gstate.lineWidth);
        setFont(gstate.font);
        setStateBits(gstate.stateBits);
        // Offsets are written both to the live fields and to current.dx/dy, so a following save
        // records them.
        offsetX = current.dx = gstate.dx;
        offsetY = current.dy = gstate.dy;
    }

    /**
     * Skips work when the transform has not moved since the last save and the same array is
     * requested. A null matrix drops the transform, and g2 then gets an identity transform.
     */
    private void setMatrix(double matrix[]) {
        if(!transformDirty && current.matrix == matrix)
            return;
        current.matrix = matrix;
        if(matrix != null)
            transform.setTransform(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
        else
        if(transform != null) {
            transform = null;
            transformDirty = false;
        }
        g2.setTransform(transform != null ? transform : new AffineTransform());
    }

    private void markDirty() {
        current.stateBits |= DIRTY_FLAG;
    }

    @Override
    public final void setAlpha(int alpha) {
        // Stores alpha + 1 in the two-bit field at bits 8–9: alpha 1 gives 2 (antialias on), 0
        // gives 1 (off), -1 gives 0 (default). Only alpha from -1 to 2 stays inside that field.
        current.stateBits &= ~ANTIALIAS_MASK;
        current.stateBits |= DIRTY_FLAG | alpha + 1 << ANTIALIAS_SHIFT;
    }

    /**
     * Setting a plain color drops any fill paint.
     */
    @Override
    public final void setBackgroundColor(Color color) {
        current.background = color;
        if(current.fillPaint != null) {
            current.fillPaint = null;
            state.background = null;
        }
    }

    private void setPaintStyle(Paint fillPaint) {
        current.stateBits |= DIRTY_FLAG;
        // A non-null paint forces an AffineTransform to be created even when no offset is pending.
        if(current.fillPaint == fillPaint)
            return;
        if((current.fillPaint = fillPaint) != null)
            applyTransform(true);
    }

    @Override
    public final void setClip(Rectangle2 rect) {
        // Replaces the region object instead of changing it, so saved snapshots keep their own
        // regions.
        current.clipRegion = new ClipRegion(rect);
    }

    @Override
    public final void setFont(Font font) {
        current.font = font;
    }

    @Override
    public final void setColor(Color color) {
        current.foreground = color;
        if(current.strokePaint != null) {
            current.strokePaint = null;
            state.foreground = null;
        }
    }

    private void setPaint(Paint strokePaint) {
        current.stateBits |= DIRTY_FLAG;
        if(current.strokePaint == strokePaint)
            return;
        if((current.strokePaint = strokePaint) != null)
            applyTransform(true);
    }

    private void setStateBits(int stateBits) {
        current.stateBits = stateBits;
    }

    /**
     * Clears the three dash bits and ORs in the argument, so the value picks the dash pattern used
     * by applyStroke; bits above the low three are ORed in without a mask.
     */
    @Override
    public final void setLineJoin(int join) {
        current.stateBits &= ~DASH_MASK;
        current.stateBits |= join;
    }

    @Override
    public final void setLineWidth(int lineWidth) {
        current.lineWidth = lineWidth;
    }

    @Override
    public final void setXorMode(boolean xor) {
        current.stateBits &= ~XOR_FLAG;
        if(xor)
            current.stateBits |= XOR_FLAG;
    }

    @Override
    public final void translate(int x, int y) {
        // With a transform in place, any pending clip is pushed first, so it is set in the
        // coordinates it was expressed in before the transform moves.
        if(x == 0 && y == 0) {
            return;
        } else {
            if(transform != null) {
                applyClipAndAlpha();
                transform.translate(x, y);
                transformDirty = true;
                g2.setTransform(transform);
            } else {
                // Without a transform, the offsets are only accumulated and added to coordinates
                // at draw time.
                offsetX += x;
                offsetY += y;
            }
            ensureClipOwned();
            // The region moves the opposite way to stay in caller coordinates. Example:
            // translate(10, 5) turns a clip spanning x 0–100 into x -10–90.
            if(current.clipRegion != null)
                current.clipRegion.shift(-x, -y);
            return;
        }
    }

    /**
     * Works on (x, y) pairs; an odd trailing element is left unchanged, and a zero shift returns
     * at once.
     */
    private static void offsetPoints(int points[], int x, int y) {
        if(x == 0 && y == 0)
            return;
        for(int i = 0; i + 1 < points.length; i += 2) {
            points[i] += x;
            points[i + 1] += y;
        }
    }

    /**
     * Example: {1, 2, 3, 4, 5} gives xs {1, 3} and ys {2, 4}; an odd trailing value is dropped.
     */
    private static int[][] splitPoints(int inPoints[]) {
        int points[][] = new int[2][inPoints.length / 2];
        int i = 0;
        for(int m = 0; i + 1 < inPoints.length; m++) {
            points[0][m] = inPoints[i];
            points[1][m] = inPoints[i + 1];
            i += 2;
        }

        return points;
    }

    // Bit layout of the state bits: dash style, XOR flag, cap, join and antialiasing modes.
    public static final int XOR_SHIFT = 3;
    public static final int CAP_SHIFT = 4;
    public static final int JOIN_SHIFT = 6;
    public static final int ANTIALIAS_SHIFT = 8;
    public static final int TEXT_ANTIALIAS_SHIFT_2 = 10;
    public static final int TEXT_ANTIALIAS_SHIFT = 12;
    public static final int JOIN_SHIFT_UNUSED = 14;
    public static final int CLIP_FLAG_BIT = 15;
    public static final int CAP_MASK = 3 << CAP_SHIFT;
    public static final int TEXT_ANTIALIAS_UNUSED = 3 << TEXT_ANTIALIAS_SHIFT;
    public static final int JOIN_MASK = 3 << JOIN_SHIFT;
    public static final int ANTIALIAS_MASK = 3 << ANTIALIAS_SHIFT;
    public static final int TEXT_ANTIALIAS_MASK = 3 << TEXT_ANTIALIAS_SHIFT_2;
    /**
     * Dash codes use bits 0–2, XOR_FLAG is bit 3, and DIRTY_FLAG is bit 15.
     */
    public static final int DASH_MASK = 7;
    public static final int XOR_FLAG = 1 << XOR_SHIFT;
    public static final int DIRTY_FLAG = 1 << CLIP_FLAG_BIT;
    // state mirrors what has been applied to g2; current holds what callers have requested.
    private final GraphicsState state;
    private final SavedState current;
    /**
     * Set whenever transform changes and cleared when save copies its matrix, so unchanged
     * transforms share one array across snapshots.
     */
    private boolean transformDirty;
    public Graphics2D g2;
    public AffineTransform transform;
    /**
     * Cached stroke; null means applyStroke must rebuild it from the line width and the dash, cap
     * and join bits.
     */
    private Stroke stroke;
    /**
     * True after save or restore, while current.clipRegion may still be shared with a snapshot.
     */
    private boolean clipDirty;
    private static final float dashPattern3[] = {
        3F, 3F
    };
    private static final float dashPattern2[] = {
        2.0F, 2.0F
    };
    private static final float dashPattern4[] = {
        4F, 2.0F, 1.0F, 2.0F
    };
    private static final float dashPattern6[] = {
        4F, 2.0F, 1.0F, 2.0F, 1.0F, 2.0F
    };
    /**
     * Slots from index saveDepth upward are kept after restore and overwritten by later saves.
     */
    private List savedStates;
    private int saveDepth;
    // Translation applied by hand while no AffineTransform is in use.
    public int offsetX;
    public int offsetY;

    /**
     * Holds the values that are compared against what has been pushed to g2.
     */
    static class GraphicsState {
        public Color background;
        public Color foreground;
        public Font font;
        public int stateBits;
        public int lineWidth;
        public ClipRegion clipRegion;
    }

    /**
     * Adds the transform matrix, paints and offsets needed to restore a saved level.
     */
    static final class SavedState extends GraphicsState implements Cloneable {
        public double[] matrix;
        public int alpha;
        public Paint fillPaint;
        public int dx;
        public int dy;
        public Paint strokePaint;
        public int[] hints;

        public SavedState() {}

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Copies references only, so the clip region and arrays are shared with the source, as
         * with clone.
         */
        public final void copyFrom(SavedState other) {
            background = other.background;
            foreground = other.foreground;
            lineWidth = other.lineWidth;
            dx = other.dx;
            dy = other.dy;
            fillPaint = other.fillPaint;
            strokePaint = other.strokePaint;
            font = other.font;
            hints = other.hints;
            stateBits = other.stateBits;
            matrix = other.matrix;
            clipRegion = other.clipRegion;
            alpha = other.alpha;
        }
    }

}
