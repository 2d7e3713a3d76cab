/*
 * Holds one drawable region of a pattern: its outline, texture, placement data, an optional
 * installable item and a bitmask of display flags. The outline is stored with x values in
 * polygon[0] and y values in polygon[1], a layout that getArea relies on. The used area comes from
 * customArea when it is set, and otherwise from the item's depth times its width.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;

import java.awt.Color;

public final class PatternRegion {
    public String label;
    public Vector2d position;
    public Color color;
    public double polygon[][];
    /**
     * Bits: 1 hidden, 2 mirrored, 4 rotated, 8 locked, 16 border, 32 selectable.
     */
    public int flags;
    public int layer;
    public String textureName;
    public float textureCoords[][];
    public Vector2d offset;
    public InstallableItem item;
    public boolean enabled;
    public int repeatX;
    public int repeatY;
    private boolean fixed;
    /**
     * Null means no override, and getUsedArea then multiplies the item's depth by its width.
     */
    public Double customArea;

    /**
     * Sets item, enabled, both repeats and fixed explicitly, because the delegated private
     * constructor leaves item null and both repeats 0.
     */
    public PatternRegion(String name, Vector2d position, double[][] polygon, Color paint, int flags, int layer, String texture, float[][] textureCoords, Vector2d offset, InstallableItem item, boolean enabled, int repeatX, int repeatY, boolean fixed) {
        this(name, position, polygon, paint, flags, layer, texture, textureCoords, offset);
        this.item = item;
        this.enabled = enabled;
        this.repeatX = repeatX;
        this.repeatY = repeatY;
        this.fixed = fixed;
    }

    public PatternRegion(String name, Vector2d position, double[][] polygon, Color paint, int flags, int layer, String texture, float[][] textureCoords, Vector2d offset, InstallableItem item, boolean enabled, Vector2d ignoredPoint, int repeatX, int repeatY, boolean fixed) {
        this(name, position, polygon, paint, flags, layer, texture, textureCoords, offset, item, enabled, repeatX, repeatY, fixed);
    }

    /**
     * Defaults to enabled, not fixed, repeatX 0 and repeatY 1.
     */
    public PatternRegion(String name, Vector2d position, double[][] polygon, Color paint, int flags, int layer, String texture, float[][] textureCoords, Vector2d offset, InstallableItem item) {
        enabled = true;
        fixed = false;
        this.flags = 0;
        label = name;
        this.position = position;
        color = paint;
        this.polygon = polygon;
        this.flags = flags;
        this.layer = layer;
        textureName = texture;
        this.textureCoords = textureCoords;
        this.offset = offset;
        this.item = item;
        repeatX = 0;
        repeatY = 1;
    }

    private PatternRegion(String name, Vector2d position, double[][] polygon, Color paint, int flags, int layer, String texture, float[][] textureCoords, Vector2d offset) {
        enabled = true;
        fixed = false;
        this.flags = 0;
        label = name;
        this.position = position;
        color = paint;
        this.polygon = polygon;
        this.flags = flags;
        this.layer = layer;
        textureName = texture;
        this.textureCoords = textureCoords;
        this.offset = offset;
    }

    /**
     * Computes the area of the region from the polygon's points.
     */
    public final double getArea() {
        double area = 0.0;
        // Applies the shoelace formula over the closed outline, with the modulo wrapping the last
        // point back to the first. For a square with x {0,2,2,0} and y {0,0,2,2}, the terms sum to
        // 0+4+4+0 = 8, giving area 4. Taking the absolute value makes the result independent of
        // winding order.
        int pointCount = polygon[0].length;

        for (int i = 0; i < pointCount; i++) {
            area += polygon[0][i]                 * polygon[1][(i + 1) % pointCount]
                  - polygon[1][i]                 * polygon[0][(i + 1) % pointCount];
        }

        return Math.abs(area / 2.0);
    }

    public final double getUsedArea() {
        if(customArea != null) {
            return customArea;
        }
        // Requires item to be set whenever customArea is null.
        return (item.getDepth())*(item.getWidth());
    }

    public final boolean hasCustomArea() {
        if(customArea != null) {
            return true;
        }
        return false;
    }

    public final boolean isLocked() {
        if ((flags & 8) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isHidden() {
        if ((flags & 1) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isSelectable() {
        if ((flags & 32) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isMirrored() {
        if ((flags & 2) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isRotated() {
        if ((flags & 4) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isBorder() {
        if ((flags & 16) > 0) {
            return true;
        } else {
            return false;
        }
    }
}
