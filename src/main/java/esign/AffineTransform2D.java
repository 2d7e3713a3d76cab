package esign;

/**
 * A 2D affine transform x' = m00*x + m01*y + m02, y' = m10*x + m11*y + m12 (the java.awt.geom.AffineTransform
 * API, with public matrix fields), that also transforms point arrays of the form {xs, ys}.
 */
public class AffineTransform2D
{
    public double m00 = 1, m10, m01, m11 = 1, m02, m12;

    public AffineTransform2D() {
    }

    public AffineTransform2D(double m00, double m10, double m01, double m11, double m02, double m12) {
        setTransform(m00, m10, m01, m11, m02, m12);
    }

    public AffineTransform2D(AffineTransform2D t) {
        setTransform(t.m00, t.m10, t.m01, t.m11, t.m02, t.m12);
    }

    public static AffineTransform2D createTranslation(double dx, double dy) {
        return new AffineTransform2D(1, 0, 0, 1, dx, dy);
    }

    public static AffineTransform2D getTranslateInstance(double dx, double dy) {
        return createTranslation(dx, dy);
    }

    public static AffineTransform2D translation(double dx, double dy) {
        return createTranslation(dx, dy);
    }

    public static AffineTransform2D getScaleInstance(double sx, double sy) {
        return new AffineTransform2D(sx, 0, 0, sy, 0, 0);
    }

    public static AffineTransform2D getSkewInstance(double shx, double shy) {
        return new AffineTransform2D(1, shy, shx, 1, 0, 0);
    }

    /** Rotation by theta around the point (x, y). */
    public static AffineTransform2D getRotateInstance(double theta, double x, double y) {
        AffineTransform2D t = new AffineTransform2D();
        t.setToRotation(theta);
        t.m02 = x - t.m00 * x - t.m01 * y;
        t.m12 = y - t.m10 * x - t.m11 * y;
        return t;
    }

    public final void setTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        this.m00 = m00; this.m10 = m10; this.m01 = m01; this.m11 = m11; this.m02 = m02; this.m12 = m12;
    }

    public final void setToRotation(double theta) {
        double c = Math.cos(theta), s = Math.sin(theta);
        setTransform(c, s, -s, c, 0, 0);
    }

    public final void setToTranslation(double dx, double dy) {
        setTransform(1, 0, 0, 1, dx, dy);
    }

    /** Nothing is cached: the matrix fields are always current. */
    public final void refresh() {
    }

    /** this = this x t: t is applied first. */
    public final void concatenate(AffineTransform2D t) {
        setTransform(m00 * t.m00 + m01 * t.m10, m10 * t.m00 + m11 * t.m10,
                     m00 * t.m01 + m01 * t.m11, m10 * t.m01 + m11 * t.m11,
                     m00 * t.m02 + m01 * t.m12 + m02, m10 * t.m02 + m11 * t.m12 + m12);
    }

    public final void concat(AffineTransform2D t) {
        concatenate(t);
    }

    /** this = t x this: t is applied last. */
    public final void preConcatenate(AffineTransform2D t) {
        AffineTransform2D r = new AffineTransform2D(t);
        r.concatenate(this);
        setTransform(r.m00, r.m10, r.m01, r.m11, r.m02, r.m12);
    }

    public final void preConcat(AffineTransform2D t) {
        preConcatenate(t);
    }

    public final void translate(double dx, double dy) {
        concatenate(createTranslation(dx, dy));
    }

    public final void scale(double sx, double sy) {
        concatenate(getScaleInstance(sx, sy));
    }

    public final double getDeterminant() {
        return m00 * m11 - m01 * m10;
    }

    public final void getMatrix(double[] m) {
        m[0] = m00; m[1] = m10; m[2] = m01; m[3] = m11; m[4] = m02; m[5] = m12;
    }

    /** Stores the inverse as rows {{m00, m01, m02}, {m10, m11, m12}}. */
    public final void getInverseMatrix(double[][] m) {
        AffineTransform2D i = createInverse();
        m[0][0] = i.m00; m[0][1] = i.m01; m[0][2] = i.m02;
        m[1][0] = i.m10; m[1][1] = i.m11; m[1][2] = i.m12;
    }

    public final AffineTransform2D createInverse() {
        double d = getDeterminant();
        return new AffineTransform2D(m11 / d, -m10 / d, -m01 / d, m00 / d,
                                     (m01 * m12 - m11 * m02) / d, (m10 * m02 - m00 * m12) / d);
    }

    public final AffineTransform2D inverse() {
        return createInverse();
    }

    public final void invert() {
        AffineTransform2D i = createInverse();
        setTransform(i.m00, i.m10, i.m01, i.m11, i.m02, i.m12);
    }

    /** Transforms the point src into dst (which may be src). */
    public final void transform(Vector2d src, Vector2d dst) {
        double x = src.x, y = src.y;
        dst.set(m00 * x + m01 * y + m02, m10 * x + m11 * y + m12);
    }

    /** Transforms n points of src {xs, ys} from index srcOff into dst from dstOff (src and dst may be the same). */
    public final void transformPoints(double[][] src, int srcOff, double[][] dst, int dstOff, int n) {
        for (int i = 0; i < n; i++) {
            double x = src[0][srcOff + i], y = src[1][srcOff + i];
            dst[0][dstOff + i] = m00 * x + m01 * y + m02;
            dst[1][dstOff + i] = m10 * x + m11 * y + m12;
        }
    }

    public final void transform(double[][] src, int srcOff, double[][] dst, int dstOff, int n) {
        transformPoints(src, srcOff, dst, dstOff, n);
    }

    /** Transforms n points stored as x, y pairs. */
    public final void transform(double[] src, int srcOff, double[] dst, int dstOff, int n) {
        for (int i = 0; i < n; i++) {
            double x = src[srcOff + 2 * i], y = src[srcOff + 2 * i + 1];
            dst[dstOff + 2 * i] = m00 * x + m01 * y + m02;
            dst[dstOff + 2 * i + 1] = m10 * x + m11 * y + m12;
        }
    }
}
