/*
 * Holds a size as exact doubles and keeps the inherited integer width and height at their floor
 * after construction and scaling.
 */
package esign;

public final class ExactDimension extends Dimension2 {
	public double widthExact, heightExact;
	
	public ExactDimension() {
	}
	
	public ExactDimension(double width, double height) {
		widthExact = width;
		heightExact = height;
		this.updateIntSize();
	}
	
	@Override
	public final void scale(double factor) {
		heightExact *= factor;
		widthExact *= factor;
		this.updateIntSize();
	}
	
	private void updateIntSize() {
		// The 1e-9 nudge floors 2.9999999999 to 3.
		width = (int) Math.floor(widthExact + 1.0E-9);
		height = (int) Math.floor(heightExact + 1.0E-9);
	}
}
