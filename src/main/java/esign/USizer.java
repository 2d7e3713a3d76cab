package esign;

/**
 * U-shaped room: the outline runs from the top left corner down the left side (0), along the bottom (1),
 * up the right side (2), along the top of the right arm (3), down its inner side (4), along the inner
 * bottom (5), up the inner side of the left arm (6) and along its top (7).
 * Both outer sides and both inner sides are alike; the bottom is the sum of 3, 5 and 7.
 */
public final class USizer extends RoomModel {

	public USizer() {
		evenSegments.addElement(new ScaleParams(0));
		oddSegments.addElement(new ScaleParams(6D, 1));
		evenSegments.addElement(new ScaleParams(2));
		oddSegments.addElement(new ScaleParams(2D, 3));
		evenSegments.addElement(new ScaleParams(2D, 4));
		oddSegments.addElement(new ScaleParams(2D, 5));
		evenSegments.addElement(new ScaleParams(2D, 6));
		oddSegments.addElement(new ScaleParams(2D, 7));
		count = 8;
	}

	@Override
	public final boolean canEdit() {
		return true;
	}

	@Override
	public final void computeWallPolygon() {
		double h = getSegment(0).scale / 2D;
		double w = getSegment(1).scale / 2D;
		double arm = h - getSegment(2).scale;
		double inner = arm + getSegment(4).scale;
		coordinates = new double[][] {
			{-w, -w, w, w, w - getSegment(3).scale, w - getSegment(3).scale, getSegment(7).scale - w, getSegment(7).scale - w},
			{-h, h, h, arm, arm, inner, inner, -h}
		};
	}

	@Override
	public final void onSelectionChanged(int pos) {
		ScaleParams changed = getSegment(pos);
		switch (pos) {
		case 0:
		case 2:
		case 4:
		case 6:
			ScaleParams twin = getSegment(pos ^ 2);
			twin.scale = changed.scale;
			fireChange(new ChangeEvent2(twin));
			return;

		case 1:
			distribute(changed, getSegment(3), getSegment(5), getSegment(7));
			return;

		case 3:
			distributeSegments(changed, getSegment(7), getSegment(5), getSegment(1), true);
			return;

		case 5:
			distributeSegments(changed, getSegment(3), getSegment(7), getSegment(1), false);
			return;

		case 7:
			distributeSegments(changed, getSegment(3), getSegment(5), getSegment(1), true);
			return;
		}
	}
}
