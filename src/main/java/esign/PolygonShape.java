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
	 * Gets the coordinates.
	 * 
	 * @return array of coordinates arrays.
	 */
	private double[][] getCoordinates() {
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

	@Override
	public final void setTolerance(double targetTolerance) {
		if (cachedLength != targetTolerance) {
			cachedLength = targetTolerance;
			this.buildClosedOutline(getCoordinates(), targetTolerance);
		}
	}

}
