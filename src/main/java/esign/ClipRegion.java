/*
 * A floating-point clip rectangle stored as left, top, right and bottom edges, built from an AWT
 * Rectangle or a Rectangle2. It can be narrowed with intersect and moved with shift, and then it
 * is either set as the clip of a Graphics2D or written back into a Rectangle2 as whole pixels.
 */
package esign;

import java.awt.Graphics2D;
import java.awt.Rectangle;

// Referenced classes of package esign:
//            Rectangle2

public final class ClipRegion {

    /**
     * The arguments come in left, top, right, bottom order, which copy relies on.
     */
    private ClipRegion(float left, float top, float right, float bottom) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }

    public ClipRegion(Rectangle rectangle) {
        left = rectangle.x;
        top = rectangle.y;
        right = rectangle.x + rectangle.width;
        bottom = rectangle.y + rectangle.height;
    }

    public ClipRegion(Rectangle2 rect) {
        left = rect.x;
        top = rect.y;
        right = rect.right();
        bottom = rect.bottom();
    }

    /**
     * Left and top are cut to int and right and bottom are rounded up, so a partly covered pixel
     * stays inside: left 1.5 and right 4.2 give x 1 and width 5 - 1 = 4. The method fills the
     * given rect and returns it.
     */
    public final Rectangle2 toRectangle(Rectangle2 rect) {
        rect.x = (int)left;
        rect.y = (int)top;
        rect.width = (int)Math.ceil(right) - rect.x;
        rect.height = (int)Math.ceil(bottom) - rect.y;
        return rect;
    }

    public final ClipRegion copy() {
        return new ClipRegion(left, top, right, bottom);
    }

    /**
     * x2 and y2 are edge coordinates, not a width and height. An inverted box sets right to x - 1,
     * which is below the new left, so the region becomes empty.
     */
    public final void intersect(int x, int y, int x2, int y2) {
        left = Math.max(left, x);
        right = Math.min(right, x2);
        top = Math.max(top, y);
        bottom = Math.min(bottom, y2);
        if(x2 < x || y2 < y) {
            right = x - 1;
            bottom = y - 1;
        }
    }

    /**
     * Left and top are floored and right and bottom are ceiled, so the clip covers every touched
     * pixel, and then the whole clip is offset by dx and dy.
     */
    public final void applyTo(Graphics2D g2, int dx, int dy) {
        int x = (int)Math.floor(left);
        int y = (int)Math.floor(top);
        g2.setClip(x + dx, y + dy, (int)Math.ceil(right) - x, (int)Math.ceil(bottom) - y);
    }

    public final void shift(float x, float y) {
        left += x;
        right += x;
        top += y;
        bottom += y;
    }

    private float top;
    private float left;
    private float bottom;
    private float right;
}
