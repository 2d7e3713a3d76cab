package esign;

/**
 * A double-precision line segment, outlined for drawing and hit tests.
 */
public final class DoubleLine extends OutlineBuilder {

	public double x1, y1, x2, y2;

	public DoubleLine() {
	}

	public DoubleLine(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	@Override
	public final void setTolerance(double targetTolerance) {
		buildFromPolyline(new double[][] { { x1, x2 }, { y1, y2 } }, targetTolerance);
	}
}
