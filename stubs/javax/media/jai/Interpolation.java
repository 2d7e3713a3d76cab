// Stands in for JAI's javax.media.jai.Interpolation (JAI is not served by any registry here).
package javax.media.jai;

import java.awt.image.AffineTransformOp;

public class Interpolation {
    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC = 2;

    final int type;

    private Interpolation(int type) {
        this.type = type;
    }

    /**
     * Any int is accepted here, unlike JAI, which throws IllegalArgumentException for an unknown
     * type. opType maps such a type to bilinear.
     */
    public static Interpolation getInstance(int type) {
        return new Interpolation(type);
    }

    int opType() {
        return type == INTERP_NEAREST ? AffineTransformOp.TYPE_NEAREST_NEIGHBOR
                : type == INTERP_BICUBIC ? AffineTransformOp.TYPE_BICUBIC : AffineTransformOp.TYPE_BILINEAR;
    }
}
