/*
 * Builds and compares axis-aligned 2D boxes. Static factories build a box from a circular ring of
 * polygon regions, from coordinate pairs that may be rotated first, or from flat stride-3 arrays.
 * Each factory goes through setBounds, which also derives width and height.
 */
package esign;

public final class BoundingBox {
	public double minX;
	
	public double maxX;
	
	public double minY;
	
	public double maxY;
	
	public double width;
	
	public double height;
	
	private BoundingBox (double minX, double maxX, double minY, double maxY) {
		setBounds(minX, maxX, minY, maxY);
	}
	
	/**
	 * Width and height are absolute differences, so a box whose max lies below its min still has a
	 * positive size, while maxExtent uses signed differences.
	 */
	private void setBounds(double minX, double maxX, double minY, double maxY) {
		this.minX   = minX;
		this.maxX   = maxX;
		this.minY   = minY;
		this.maxY   = maxY;
		this.width  = java.lang.Math.abs(maxX - minX);
		this.height = java.lang.Math.abs(maxY - minY);
	}
	
	public final double maxExtent () {
		double xextent = maxX - minX;
		double yextent = maxY - minY;
		return xextent > yextent ? xextent : yextent;
	}
	
	/**
	 * A box with zero width or zero height counts as empty, and both tests below return false when
	 * either box is empty.
	 */
	private boolean isEmpty () {
		return width <= 0 || height <= 0;
	}
	
	/**
	 * Grows this box by margin on every side and needs strict overlap, so edges that only touch do
	 * not count; e.g. x range 0..10 with margin 3 meets a box starting at x 12 because 12 < 13.
	 */
	public final boolean intersects (BoundingBox box, double margin) {
		if (isEmpty() || box.width <= 0 || box.height <= 0) return false;
		double mXmin = minX - margin;
		double mYmin = minY - margin;
		double mXmax = maxX + margin;
		double mYmax = maxY + margin;		
		return box.maxX > mXmin && box.maxY > mYmin && box.minX < mXmax && box.minY < mYmax;
	}

	/**
	 * True when the shared rectangle is at least overlap wide and tall; e.g. x ranges 0..10 and
	 * 8..20 share 8..10, a width of 2.
	 */
	public final boolean overlapsBy (BoundingBox box, double overlap) {
		if (isEmpty() || box.width <= 0 || box.height <= 0) return false;
		double x1 = java.lang.Math.max(box.minX, minX);
		double y1 = java.lang.Math.max(box.minY, minY);
		double x2 = java.lang.Math.min(box.maxX, maxX);
		double y2 = java.lang.Math.min(box.maxY, maxY);
		return (x2 - x1) >= overlap && (y2 - y1) >= overlap;
	}
	
	/**
	 * Walks the circular next list from nde until it comes back to nde, keeping the extremes of
	 * each region's fixed-point bounds, and converts only the four final values.
	 */
	public static BoundingBox fromNodes (PolygonRegion nde) {
		int minX = nde.loops.minX;
		int maxX = nde.loops.maxX;
		int minY = nde.loops.minY;
		int maxY = nde.loops.maxY;
		PolygonRegion n = nde;
		do {
			if (n.loops.minX < minX) minX = n.loops.minX;
			if (n.loops.maxX > maxX) maxX = n.loops.maxX;
			if (n.loops.minY < minY) minY = n.loops.minY;
			if (n.loops.maxY > maxY) maxY = n.loops.maxY;
			n = n.next;
		} while (n != nde);
		return new BoundingBox(PolygonRegion.fromFixed(minX), 
				PolygonRegion.fromFixed(maxX), 
				PolygonRegion.fromFixed(minY), 
				PolygonRegion.fromFixed(maxY));
	}

	/**
	 * With a nonzero orientation, each point of each ring is lifted to (u, 0, v), rotated, and
	 * written back in place, so the caller's arrays change; only the first ring bounds the result.
	 */
	public static BoundingBox fromTransformedPoints (double[][][] uvs, double orientation) {
		if (orientation == 0) return BoundingBox.fromPairs(uvs[0]);
		Matrix4 rotation = Matrix4.fromInverseRotation(new Vector4f(0, 1, 0, (float) orientation));
		for (int i = 0; i < uvs.length; ++i) {
			for (int j = 0; j < uvs[i].length; ++j) {
				Vector3f2 tmp = rotation.transformPoint(new Vector3f2((float) uvs[i][j][0], 0, (float) uvs[i][j][1]));
				uvs[i][j][0] = tmp.x;
				uvs[i][j][1] = tmp.z;
			}
		}
		return BoundingBox.fromPairs(uvs[0]);
	}

	public static BoundingBox fromNodesMargin (PolygonRegion nde, double orientation) {
		if (orientation == 0) return BoundingBox.fromNodes(nde);
		return BoundingBox.fromTransformedPoints(nde.toArrays(), orientation);
	}
	
	public static BoundingBox fromPairs (double[][] c) {
		double minX = c[0][0];
		double maxX = c[0][0];
		double minY = c[0][1];
		double maxY = c[0][1];
		for (int i = 0; i < c.length; ++i) {
			if (minX > c[i][0]) minX = c[i][0];
			if (maxX < c[i][0]) maxX = c[i][0];
		}
		for (int i = 0; i < c.length; ++i) {
			if (minY > c[i][1]) minY = c[i][1];
			if (maxY < c[i][1]) maxY = c[i][1];
		}
		return new BoundingBox(minX, maxX, minY, maxY);
	}
	
	/**
	 * Reads each triple as x at offset 0 and y at offset 2, so the length must be a multiple of
	 * three; e.g. {1,5,2, 4,0,-3} gives x 1..4 and y -3..2.
	 */
	public static BoundingBox fromFloats (float[] c) {
		double minX = c[0];
		double minY = c[2];
		int i = 3;
		while (i < c.length) {
			if (minX > c[i]) minX = c[i];
			if (minY > c[i + 2]) minY = c[i + 2];
			i += 3;
		}
		double maxX = c[0];
		double maxY = c[2];
		i = 3;
		while (i < c.length) {
			if (maxX < c[i]) maxX = c[i];
			if (maxY < c[i + 2]) maxY = c[i + 2];
			i += 3;
		}
		return new BoundingBox(minX, maxX, minY, maxY);
	}

	public static BoundingBox fromDoubles (double[] c) {
		double minX = c[0];
		double minY = c[2];
		int i = 3;
		while (i < c.length) {
			if (minX > c[i]) minX = c[i];
			if (minY > c[i + 2]) minY = c[i + 2];
			i += 3;
		}
		double maxX = c[0];
		double maxY = c[2];
		i = 3;
		while (i < c.length) {
			if (maxX < c[i]) maxX = c[i];
			if (maxY < c[i + 2]) maxY = c[i + 2];
			i += 3;
		}
		return new BoundingBox(minX, maxX, minY, maxY);
	}
}
