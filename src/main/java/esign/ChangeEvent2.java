/*
 * Holds a count and a length, optionally copied from a ScaleParams' depth and scale.
 */
package esign;

public final class ChangeEvent2 {
	public int quantity;
	public double length;

	public ChangeEvent2(int i, double d) {
		quantity = i;
		length = d;
	}

	public ChangeEvent2(ScaleParams constraintpoint) {
		this(constraintpoint.depth, constraintpoint.scale);
	}
}
