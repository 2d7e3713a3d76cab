package esign;

import java.io.Serializable;

public class Dimension2 implements Cloneable, Serializable, Scalable, Translatable {

    static {
        new Dimension2();
    }

    /**
     * The width dimension.
     */
    public int width;
    /**
     * The height dimension.
     */
    public int height;

    /**
     * Creates an empty dimension.
     */
    public Dimension2() {
    }

    /**
     * Creates a dimension initialized with values from an existing dimension.
     */
    public Dimension2(Dimension2 dimension) {
        this.width = dimension.width;
        this.height = dimension.height;
    }

    /**
     * Creates a dimension with the specified width and height.
     */
    public Dimension2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Changes this dimension to the specified values.
     */
    public final void copyFrom(Dimension2 size) {
        width = size.width;
        height = size.height;
    }

    /**
     * Returns a new dimension with the values of this one.
     */
    public final Dimension2 copy() {
        return new Dimension2(this);
    }

    /**
     * increase the dimensions by the given values. Returns a new dimension.
     */
    public final Dimension2 plus(int dw, int dh) {
        return new Dimension2(width + dw, height + dh);
    }

    /**
     * check for this dimension to be equal (width and height) to the given
     * dimensions.
     */
    public final boolean equalsSize(int width, int height) {
        if ((this.width == width) && (this.height == height))
            return true;
        else
            return false;
    }

    /**
     * increase the dimensions by the given values.
     * @return this dimension
     */
    public final Dimension2 add(int dw, int dh) {
        width += dw;
        height += dh;
        return this;
    }

    /**
     * Determines whether all coordinates of this <code>Dimension</code>
     * are equal to the coordinates of another <code>Dimension</code>.
     *
     * @param obj an <code>Dimension</code> object to compare
     * with this <code>Dimension</code>
     * @return <code>true</code> if all coordinates of this
     * <code>Dimension</code> are equal to the coordinates of the other
     * <code>Dimension</code>; <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Dimension2) {
            Dimension2 d = (Dimension2)obj;
            if ((this.width == d.width) && (this.height == d.height)) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * return a hashcode to identify this dimensions.
     */
    @Override
    public int hashCode() {
        return this.width*this.height ^ this.width+this.height;
    }

    /**
     * check for this dimension to be empty: width or height <= 0.
     * @return <code>true</code> if this dimension is empty, <code>false</code> otherwise
     */
    public final boolean isEmpty() {
        if ((this.width > 0) && (this.height > 0))
            return false;
        else
            return true;
    }

    /**
     * Scales the width and height of this dimension by the given factor.
     */
    @Override
    public void scale(double factor) {
        scaleUniform(factor);
    }

    /**
     * Does nothing.
     */
    @Override
    public final void setSize(int width, int height) {
    }

    /**
     * Apply a scale factor to both sizes of this dimension.
     * @param factor scale factor to be applied
     * @return this dimension
     */
    public final Dimension2 scaleUniform(double factor) {
        return this.scaleBy(factor, factor);
    }

    /**
     * Apply scale factors to the sizes of this dimension.
     * @param sx, sy scale factors to be applied
     * @return this dimension
     */
    public final Dimension2 scaleBy(double sx, double sy) {
        width = (int)Math.floor((double)width*sx);
        height = (int)Math.floor((double)height*sy);
        return this;
    }

    /**
     * Returns the String representation of this Dimension's values.
     * @return a <code>String</code> representing this Dimension's values.
     */
    @Override
    public String toString() {
        return "Dimension(" + width + ", " + height + ")";
    }

    /**
     * Expand this dimension according to the provided dimension.
     * @param d The dimension to expand with.
     * @return this dimension
     */
    public final Dimension2 maxWith(Dimension2 d) {
        if (d.width > this.width)
            this.width = d.width;
        if (d.height > this.height)
            this.height = d.height;
        return this;
    }
}
