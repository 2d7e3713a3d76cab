/*
 * Holds an elliptical arc's bounding box and its start and end angles in radians. The default is a
 * full turn from 0 to 2π. Its outline is rebuilt whenever a tolerance is set.
 */
package esign;

public final class Arc extends OutlineBuilder {
	public double x0, y0, width, height, startAngle, endAngle;

	public Arc() {
		startAngle = 0.0f;
		endAngle = Math.PI * 2.0;
	}

	public Arc(double x0, double y0, double width, double height) {
		this(x0, y0, width, height, 0.0f, Math.PI * 2.0);
	}

	private Arc(double x0, double y0, double width, double height, double startAngle, double endAngle) {
		this.x0 = x0;
		this.y0 = y0;
		this.width = width;
		this.height = height;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
	}

	@Override
	public final void setTolerance(double tolerance) {
		// The fields are public, so edits to them reach the outline only on the next setTolerance
		// call.
		buildOutline(x0, y0, width, height, startAngle, endAngle, tolerance);
	}
}
