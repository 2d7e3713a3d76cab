package esign;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A 4x4 transformation matrix of the 3D scene.
 */
public class Matrix4 extends Matrix4f {

    public Matrix4() {
        setIdentity();
    }

    public Matrix4(Matrix4 m) {
        super(m);
    }

    public static Matrix4 identity() {
        return new Matrix4();
    }

    /** @param rotation axis (x, y, z) and angle (alpha) */
    public static Matrix4 fromRotation(Vector4f rotation) {
        return fromAxisAngle(rotation.toFloatArray());
    }

    public static Matrix4 fromInverseRotation(Vector4f rotation) {
        return fromAxisAngle(new float[] {rotation.x, rotation.y, rotation.z, -rotation.alpha});
    }

    public static Matrix4 fromAxisAngle(float[] a) {
        Matrix4 m = new Matrix4();
        if (a[0] != 0 || a[1] != 0 || a[2] != 0)
            m.set(new AxisAngle4f(a[0], a[1], a[2], a[3]));
        return m;
    }

    /** @return the translation by the vector */
    public static Matrix4 fromRotationVector(Vector3f2 v) {
        Matrix4 m = new Matrix4();
        m.setTranslation(v);
        return m;
    }

    /** @return the matrix of a VRML Transform: T * C * R * SR * S * -SR * -C */
    public static Matrix4 compose(Vector3f2 center, Vector3f2 scale, Vector4f scaleOrientation, Vector4f rotation,
            Vector3f2 translation) {
        Matrix4 m = fromRotationVector(translation);
        m.multiplyBy(fromRotationVector(center));
        m.multiplyBy(fromRotation(rotation));
        m.multiplyBy(fromRotation(scaleOrientation));
        Matrix4 s = new Matrix4();
        s.m00 = scale.x;
        s.m11 = scale.y;
        s.m22 = scale.z;
        m.multiplyBy(s);
        m.multiplyBy(fromInverseRotation(scaleOrientation));
        m.multiplyBy(fromRotationVector(new Vector3f2(-center.x, -center.y, -center.z)));
        return m;
    }

    /** @return the reflection at the plane normal to the axis (0 x, 1 y, 2 z) */
    public static Matrix4 reflection(int axis) {
        Matrix4 m = new Matrix4();
        m.setElement(axis, axis, -1);
        return m;
    }

    /** this = this * m */
    public final void multiplyBy(Matrix4 m) {
        mul(m);
    }

    /** this = m * this */
    public final void preMultiplyBy(Matrix4 m) {
        mul(m, this);
    }

    public final Vector3f2 transformPoint(Vector3f2 v) {
        Point3f p = new Point3f(v.x, v.y, v.z);
        transform(p);
        return new Vector3f2(p.x, p.y, p.z);
    }

    public final void transformInPlace(Vector3f2 v) {
        Point3f p = new Point3f(v.x, v.y, v.z);
        transform(p);
        v.x = p.x;
        v.y = p.y;
        v.z = p.z;
    }

    /** Rotates (and scales) the vector, without translation. */
    public final void rotateInPlace(Vector3f2 v) {
        Vector3f p = new Vector3f(v.x, v.y, v.z);
        transform(p);
        v.x = p.x;
        v.y = p.y;
        v.z = p.z;
    }

    /** @return the points x0, y0, z0, x1, ... transformed */
    public final float[] transformPoints(float[] xyz) {
        return transformPointCount(xyz, xyz.length / 3);
    }

    public final float[] transformPointCount(float[] xyz, int n) {
        float[] r = new float[3 * n];
        Point3f p = new Point3f();
        for (int i = 0; i < 3 * n; i += 3) {
            p.set(xyz[i], xyz[i + 1], xyz[i + 2]);
            transform(p);
            r[i] = p.x;
            r[i + 1] = p.y;
            r[i + 2] = p.z;
        }
        return r;
    }

    /** @return the rotation as axis x, y, z and angle */
    public final float[] toAxisAngle() {
        AxisAngle4f a = new AxisAngle4f();
        a.set(this);
        return new float[] {a.x, a.y, a.z, a.angle};
    }

    /** @return the rotation as angles about x, y and z (R = Rz * Ry * Rx) */
    public final float[] toEulerAngles() {
        return new float[] {(float) Math.atan2(m21, m22), (float) Math.asin(Math.max(-1, Math.min(1, -m20))),
                (float) Math.atan2(m10, m00)};
    }

    public final Matrix4 inverse() {
        Matrix4 m = new Matrix4(this);
        m.invert();
        return m;
    }

    /** Copies the matrix into the array in column major order (OpenGL). */
    public final void toColumnMajor(float[] a) {
        for (int c = 0; c < 4; c++)
            for (int r = 0; r < 4; r++)
                a[4 * c + r] = getElement(r, c);
    }

    public final void setTranslation(Vector3f2 v) {
        setTranslation(new Vector3f(v.x, v.y, v.z));
    }

    public final Vector3f2 getTranslation() {
        return new Vector3f2(m03, m13, m23);
    }
}
