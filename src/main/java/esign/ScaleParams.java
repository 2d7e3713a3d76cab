/*
 * Holds scale, depth and order; the depth-only constructor keeps scale at 4.0.
 */
package esign;

public final class ScaleParams {
	public double scale = 4.0;

	public int depth;

	public int order;

	public ScaleParams(double scale, int depth) {
		this.scale = scale;
		this.depth = depth;
	}

	public ScaleParams(int depth) {
		this.depth = depth;
	}
}
