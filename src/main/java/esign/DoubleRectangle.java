package esign;

/**
 * This class represents a double-precision rectangle.
 * 
 */
public final class DoubleRectangle extends OutlineBuilder {

	public double x;

	public double y;

	public double width;

	public double height;

	public DoubleRectangle() {
		// nothing to do
	}

	/**
	 * Constructs a new DoubleRectangle.
	 * 
	 * @param _x
	 *            x-position
	 * @param _y
	 *            y-position
	 * @param _width
	 *            width
	 * @param _height
	 *            height
	 */
	public DoubleRectangle(double _x, double _y, double _width, double _height) {
		setRect(_x, _y, _width, _height);
	}

	/**
	 * Returns true if the Rectangle's width or height are less than or equal to
	 * zero, false otherwise.
	 * 
	 * @return whether the Rectangle is empty
	 */
	private boolean isEmpty() {
		return (width <= 0) || (height <= 0);
	}

	/**
	 * Sets the bounds of the Rectangle.
	 * 
	 * @param _x
	 *            new x-position
	 * @param _y
	 *            new y-position
	 * @param _width
	 *            new width
	 * @param _height
	 *            new height
	 */
	public final void setRect(double _x, double _y, double _width,
			double _height) {
		x = _x;
		y = _y;
		width = _width;
		height = _height;
	}

	/**
	 * Sets this Rectangle to the bounds of the given one.
	 * 
	 * @param shape
	 *            the source Rectangle
	 */
	public final void copyFrom(DoubleRectangle shape) {
		x = shape.x;
		y = shape.y;
		width = shape.width;
		height = shape.height;
	}

	/**
	 * Gets the union of this and rect.
	 * 
	 * @param rect
	 *            the other Rectangle
	 * @return a DoubleRectangle that is the union of this and rect.
	 */
	public final DoubleRectangle union(DoubleRectangle rect) {
		DoubleRectangle newRect = new DoubleRectangle();
		unionInto(this, rect, newRect);
		return newRect;
	}

	/**
	 * Unions r1 and r2 and stores the union in result.
	 * 
	 * @param r1
	 *            one of the source Rectangles.
	 * @param r2
	 *            one of the source Rectangles.
	 * @param result
	 *            the result Rectangle.
	 */
	private static void unionInto(DoubleRectangle r1, DoubleRectangle r2,
			DoubleRectangle result) {
		double x = Math.min(r1.x, r2.x);
		double y = Math.min(r1.y, r2.y);
		result.setRect(x, y, Math.max(r1.x + r1.width, r2.x + r2.width) - x,
				Math.max(r1.y + r1.height, r2.y + r2.height) - y);
	}

	/**
	 * Determines whether or not this Rectangle contains the point, (x,y).
	 * 
	 * @param px
	 *            x coordinate of the point
	 * @param py
	 *            y coordinate of the point
	 * @return whether the Rectangle contains the point
	 */
	public final boolean contains(double px, double py) {
		double x = this.x;
		double y = this.y;

		return (px >= x) && (py >= y) && (px < x + width) && (py < y + height);
	}

	/**
	 * Determines whether a given Rectangle intersects this Rectangle.
	 * 
	 * @param sx
	 *            x coordinate of the source's top-left corner
	 * @param sy
	 *            y coordinate of the source's top-left corner
	 * @param sw
	 *            width of the source
	 * @param sh
	 *            height of the source
	 * @return whether the Rectangle's intersect
	 */
	public final boolean intersects(double sx, double sy, double sw, double sh) {
		if (isEmpty() || (sw <= 0) || (sh <= 0)) {
			return false;
		}

		double x = this.x;
		double y = this.y;

		return (sx + sw > x) && (sy + sh > y) && (sx < x + width)
				&& (sy < y + height);
	}

	/**
	 * Returns a String describing the Rectangle's properties such as top-left
	 * corner and dimensions.
	 * 
	 * @return a String describing the properties of the Rectangle
	 */
	@Override
	public final String toString() {
		return getClass().getName() + "[x=" + x + ",y=" + y + ",w=" + width
				+ ",h=" + height + "]";
	}

	/**
	 * Gets the x- and y-coordinates of the four corners.
	 * 
	 * @return array of the x-coordinates and the y-coordinates.
	 */
	private double[][] getCornerCoordinates() {
		double xMax = x + width;
		double yMax = y + height;
		return new double[][] { { x, x, xMax, xMax }, { y, yMax, yMax, y } };
	}

	/**
	 * Sets the target tolerance in view coordinates for building the outline.
	 * 
	 * @param targetTolerance
	 *            the tolerance
	 */
	@Override
	public final void setTolerance(double targetTolerance) {
		if (this.width != 0 && this.height != 0) {
			buildFromPolyline(getCornerCoordinates(), targetTolerance);
		}
	}
}
