package esign;

public final class PolygonShape extends OutlineBuilder {

	/**
	 * array containing x-coordinates.
	 */
	private double[] xCoords = new double[4];

	/**
	 * array containing y-coordinates.
	 */
	private double[] yCoords = new double[4];

	/**
	 * true for the outline of a polygon element, which is drawn closed.
	 */
	public boolean closed;

	public PolygonShape() {
	}

	/**
	 * Constructs a polygon of the first count points of the coordinate arrays.
	 */
	public PolygonShape(double[] x, double[] y, int count) {
		setCoordinates(java.util.Arrays.copyOf(x, count), java.util.Arrays.copyOf(y, count));
	}

	/**
	 * Gets the coordinates.
	 * 
	 * @return array of coordinates arrays.
	 */
	public final double[][] getCoordinates() {
		return new double[][] { xCoords, yCoords };
	}

	/**
	 * Sets the coordinates.
	 * 
	 * @param x
	 *            the x-coordinates
	 * @param y
	 *            the y-coordinates
	 */
	public final void setCoordinates(double[] x, double[] y) {
		cachedLength = -1;
		xCoords = x;
		yCoords = y;
	}

	/**
	 * Gets the bounding rectangle of the points.
	 */
	public final DoubleRectangle getBounds() {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < xCoords.length; i++) {
			minX = Math.min(minX, xCoords[i]);
			maxX = Math.max(maxX, xCoords[i]);
			minY = Math.min(minY, yCoords[i]);
			maxY = Math.max(maxY, yCoords[i]);
		}
		return new DoubleRectangle(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Tests whether the point lies inside the closed polygon (even-odd rule).
	 */
	public final boolean contains(double x, double y) {
		boolean inside = false;
		for (int i = 0, j = xCoords.length - 1; i < xCoords.length; j = i++) {
			if ((yCoords[i] > y) != (yCoords[j] > y)
					&& x < xCoords[j] + (xCoords[i] - xCoords[j]) * (y - yCoords[j]) / (yCoords[i] - yCoords[j])) {
				inside = !inside;
			}
		}
		return inside;
	}

	@Override
	public final void setTolerance(double targetTolerance) {
		if (cachedLength != targetTolerance) {
			cachedLength = targetTolerance;
			if (closed)
				this.buildFromPolyline(getCoordinates(), targetTolerance);
			else
				this.buildClosedOutline(getCoordinates(), targetTolerance);
		}
	}

}
