package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.x3d.X3DBrowser;

/**
 * Base of the layouts that lay bars of several lengths and widths into a region.
 */
public abstract class BarLayout extends Layer {
    /** Picks the appearance of a bar out of the appearance set of its type. */
    public static final Fill fillFactory = new Fill();
    /** Lengths and widths of the bar types (the arrays of the layer). */
    public double[] lengths = barLength;
    public double[] widths = barWidth;

    public BarLayout(X3DBrowser browser, InstallableItem item) {
        super(browser, item);
    }

    /**
     * Bars of one length and width laid at an angle to the reference edge (a frieze course); gap, kind and
     * width of the bound are the frieze's joint, which the course itself does not use.
     */
    public void setGeometry(double length, double gap, double angle, double width, int boundKind, double boundWidth) {
        String[] names = barNames[0] != null || item == null ? barNames[0] : new String[] {item.getKey()};
        addBar(length, width, barSets[0], names, item == null ? typeNames[0] : item.getKey(), barColors[0]);
        this.angle = angle;
    }

    /** Lays the bars into the region; the 3D group (null without browser). */
    public TransformNode2 layout(ProgressTracker progress) {
        return createGroup(progress);
    }

    /** Area of a region: outer loops minus holes. */
    public static double areaOf(PolygonRegion region) {
        double area = 0.0;
        if (region == null)
            return area;
        PolygonRegion r = region;
        do {
            double[][][] loops = r.toArrays();
            for (int i = 0; i < loops.length; i++) {
                double a = 0.0;
                int n = loops[i].length;
                for (int j = 0; j < n; j++)
                    a += loops[i][j][0] * loops[i][(j + 1) % n][1] - loops[i][j][1] * loops[i][(j + 1) % n][0];
                area += i == 0 ? Math.abs(a / 2) : -Math.abs(a / 2);
            }
        } while ((r = r.next) != region);
        return area;
    }

    public static final class Fill {
        public BoundaryHolder create(BoundaryHolder[] set, int index) {
            return set == null || set.length == 0 ? null : set[index % set.length];
        }
    }
}
