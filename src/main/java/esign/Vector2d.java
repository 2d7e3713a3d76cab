/*
 * A mutable two-component double vector that supports both value-style helpers and in-place
 * arithmetic. Most operations overwrite this instance's x and y, using either its own fields or
 * argument vectors, while methods such as invert, normalizeVector and getValueAsArray return new
 * objects and leave this one unchanged. The fields are public, so callers may read or write
 * components directly. equals compares components exactly, and epsilonEquals compares them within
 * a tolerance.
 */
package esign;

import java.io.Serializable;

public class Vector2d
        implements Serializable, Cloneable {
    public double x;
    public double y;

    public Vector2d() {
    }

    public Vector2d(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector2d(Vector2d vector2d) {
        x = vector2d.x;
        y = vector2d.y;
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void set(Vector2d vector2d) {
        x = vector2d.x;
        y = vector2d.y;
    }

    public double[] getValueAsArray() {
        double results[] = new double[2];
        results[0] = x;
        results[1] = y;
        return results;
    }

    public String toString() {
        return "Vector2d " + super.toString() + ": x=" + x + " y=" + y;
    }

    /**
     * Java picks this overload at compile time when the argument's static type is Vector2d. The
     * comparison uses ==, so 0.0 and -0.0 count as equal and a NaN component never matches.
     */
    public boolean equals(Vector2d vector2d) {
        if (vector2d == null)
            return false;
        if (x == vector2d.x && y == vector2d.y)
            return true;
        else
            return false;
    }

    public boolean equals(Object object) {
        if (object == null || !(object instanceof Vector2d))
            return false;
        Vector2d vector2d = (Vector2d) object;
        if (x == vector2d.x && y == vector2d.y)
            return true;
        else
            return false;
    }

    public Vector2d invert() {
        return new Vector2d(-x, -y);
    }

    /**
     * Returns the square root of the sum of squares, so (3, 4) gives 25 and then 5.
     */
    public double getEuklidNorm() {
        double test = x * x + y * y;
        if (test < 0.0D)
            return 0.0D;
        else
            return Math.sqrt(test);
    }

    /**
     * Works on a copy, so this vector is unchanged. A zero vector comes back as a zero copy, which
     * skips the division by a zero norm. For example, (3, 4) becomes (0.6, 0.8).
     */
    public Vector2d normalizeVector() {
        Vector2d vector2d = new Vector2d(x, y);
        if (x != 0.0D || y != 0.0D) {
            double p = vector2d.getEuklidNorm();
            vector2d.x = x / p;
            vector2d.y = y / p;
        }
        return vector2d;
    }

    public final double dot(Vector2d v1) {
        return x * v1.x + y * v1.y;
    }

    public final double length() {
        return Math.sqrt(x * x + y * y);
    }

    public final double lengthSquared() {
        return x * x + y * y;
    }

    /**
     * There is no zero-length guard here. A zero v1 gives 1/0 = Infinity, and Infinity times 0
     * makes both components NaN.
     */
    public final void normalize(Vector2d v1) {
        double norm = 1.0D / Math.sqrt(v1.x * v1.x + v1.y * v1.y);
        x = v1.x * norm;
        y = v1.y * norm;
    }

    public final void normalize() {
        double norm = 1.0D / Math.sqrt(x * x + y * y);
        x *= norm;
        y *= norm;
    }

    /**
     * Rounding can push the cosine slightly outside [-1, 1], where Math.acos would return NaN, so
     * it is clamped first. The result is in radians, from 0 to π. If either vector has zero
     * length, 0/0 makes the result NaN.
     */
    public final double angle(Vector2d v1) {
        double vDot = dot(v1) / (length() * v1.length());
        if (vDot < -1D)
            vDot = -1D;
        if (vDot > 1.0D)
            vDot = 1.0D;
        return Math.acos(vDot);
    }

    /**
     * atuple must have at least two elements. Index 0 receives x and index 1 receives y.
     */
    public final void get(double atuple[]) {
        atuple[0] = x;
        atuple[1] = y;
    }

    /**
     * This still works when v1 or v2 is this instance, because x is written only after v1.x and
     * v2.x are read, and y never depends on the new x.
     */
    public final void add(Vector2d v1, Vector2d v2) {
        x = v1.x + v2.x;
        y = v1.y + v2.y;
    }

    public final void add(Vector2d v1) {
        x += v1.x;
        y += v1.y;
    }

    public final void sub(Vector2d v1, Vector2d v2) {
        x = v1.x - v2.x;
        y = v1.y - v2.y;
    }

    public final void sub(Vector2d v1) {
        x -= v1.x;
        y -= v1.y;
    }

    public final void negate(Vector2d v1) {
        x = -v1.x;
        y = -v1.y;
    }

    public final void negate() {
        x = -x;
        y = -y;
    }

    public final void scale(double s, Vector2d v1) {
        x = s * v1.x;
        y = s * v1.y;
    }

    public final void scale(double s) {
        x *= s;
        y *= s;
    }

    /**
     * Sets this to s*v1 + v2. For example, s=2, v1=(1,1) and v2=(0,3) give (2,5).
     */
    public final void scaleAdd(double s, Vector2d v1, Vector2d v2) {
        x = s * v1.x + v2.x;
        y = s * v1.y + v2.y;
    }

    public final void scaleAdd(double s, Vector2d v1) {
        x = s * x + v1.x;
        y = s * y + v1.y;
    }

    /**
     * Returns true only when both |x - v.x| and |y - v.y| are at most epsilon.
     */
    public boolean epsilonEquals(Vector2d v, double epsilon) {
        double diff = x - v.x;
        if ((diff < 0.0D ? -diff : diff) > epsilon)
            return false;
        diff = y - v.y;
        if ((diff < 0.0D ? -diff : diff) <= epsilon)
            return true;
        return false;
    }

    /**
     * Copies t and limits each component to [min, max]. For example, with min 0, max 1 and t=(1.5,
     * -2), the result is (1, 0).
     */
    public final void clamp(double min, double max, Vector2d t) {
        if (t.x > max)
            x = max;
        else if (t.x < min)
            x = min;
        else
            x = t.x;
        if (t.y > max)
            y = max;
        else if (t.y < min)
            y = min;
        else
            y = t.y;
    }

    public final void clampMin(double min, Vector2d t) {
        if (t.x < min)
            x = min;
        else
            x = t.x;
        if (t.y < min)
            y = min;
        else
            y = t.y;
    }

    public final void clampMax(double max, Vector2d t) {
        if (t.x > max)
            x = max;
        else
            x = t.x;
        if (t.y > max)
            y = max;
        else
            y = t.y;
    }

    public final void absolute(Vector2d v1) {
        x = Math.abs(v1.x);
        y = Math.abs(v1.y);
    }

    public final void clamp(double min, double max) {
        if (x > max)
            x = max;
        else if (x < min)
            x = min;
        if (y > max)
            y = max;
        else if (y < min)
            y = min;
    }

    public final void clampMin(double min) {
        if (x < min)
            x = min;
        if (y < min)
            y = min;
    }

    public final void clampMax(double max) {
        if (x > max)
            x = max;
        if (y > max)
            y = max;
    }

    public final void absolute() {
        x = Math.abs(x);
        y = Math.abs(y);
    }

    /**
     * alpha 0 yields v1 and alpha 1 yields v2. For example, alpha 0.25 between (0,0) and (4,8)
     * gives (1,2). alpha is not restricted to [0, 1], so values outside that range extrapolate.
     */
    public final void interpolate(Vector2d v1, Vector2d v2, double alpha) {
        x = (1.0D - alpha) * v1.x + alpha * v2.x;
        y = (1.0D - alpha) * v1.y + alpha * v2.y;
    }

    public final void interpolate(Vector2d v1, double alpha) {
        x = (1.0D - alpha) * x + alpha * v1.x;
        y = (1.0D - alpha) * y + alpha * v1.y;
    }

    /**
     * A shallow Object.clone copy is enough because both fields are primitives. The class
     * implements Cloneable, so the catch only satisfies the checked exception.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
