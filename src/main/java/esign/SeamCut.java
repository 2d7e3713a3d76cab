package esign;

import com.belretra.parquet.pattern.InstallableItem;

/**
 * A piece cut off an item: a straight rest of a bar (width x cutLength, from the start or the end of the bar,
 * laid forward or backward) or an odd-shaped remnant (region).
 */
public class SeamCut {
    public InstallableItem item;
    public double width;
    public double cutLength;
    public boolean forward;
    public boolean atStart;
    public PolygonRegion region;

    public SeamCut(InstallableItem item, double width, double cutLength, boolean forward, boolean atStart) {
        this.item = item;
        this.width = width;
        this.cutLength = cutLength;
        this.forward = forward;
        this.atStart = atStart;
    }

    public SeamCut(InstallableItem item, PolygonRegion region) {
        this(item, BoundingBox.fromNodes(region).height, BoundingBox.fromNodes(region).width, true, false);
        this.region = region;
    }

    /** A rest of this item that fits the given laying direction and bar end. */
    public boolean matches(InstallableItem item, boolean forward, boolean atStart) {
        return this.item == item && this.forward == forward && this.atStart == atStart;
    }
}
