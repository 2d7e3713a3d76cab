package esign;

import java.util.Vector;

/**
 * L-shaped room: the outline runs from the top left corner down the left side (0), along the bottom (1),
 * up the right side (2), along the top of the foot (3), up the inner side (4) and along the top (5).
 * The left side is the sum of 2 and 4, the bottom the sum of 3 and 5.
 */
public final class LSizer extends RoomModel {

	public LSizer() {
		evenSegments.addElement(new ScaleParams(0));
		oddSegments.addElement(new ScaleParams(1));
		evenSegments.addElement(new ScaleParams(2D, 2));
		oddSegments.addElement(new ScaleParams(2D, 3));
		evenSegments.addElement(new ScaleParams(2D, 4));
		oddSegments.addElement(new ScaleParams(2D, 5));
		count = 6;
	}

	@Override
	public final boolean canEdit() {
		return true;
	}

	@Override
	public final void computeWallPolygon() {
		double h = getSegment(0).scale / 2D;
		double w = getSegment(1).scale / 2D;
		double foot = h - getSegment(2).scale;
		double inner = w - getSegment(3).scale;
		coordinates = new double[][] {
			{-w, -w, w, w, inner, inner},
			{-h, h, h, foot, foot, -h}
		};
	}

	/**
	 * Keeps the outline closed: a changed total hands its rest to the part changed less recently,
	 * a changed part to the other part if the total was set later, else the total becomes the sum.
	 */
	@Override
	public final void onSelectionChanged(int pos) {
		Vector side = (pos % 2 == 0) ? evenSegments : oddSegments;
		ScaleParams total = (ScaleParams) side.elementAt(0);
		int k = (pos / 2 == 0) ? 1 : pos / 2;
		ScaleParams part = (ScaleParams) side.elementAt(k);
		ScaleParams other = (ScaleParams) side.elementAt(3 - k);
		if (pos / 2 == 0 && other.order > part.order) {
			ScaleParams p = part;
			part = other;
			other = p;
		}
		double rest = total.scale - part.scale;
		if (pos / 2 != 0 && (total.order <= other.order || rest <= 0)) {
			total.scale = part.scale + other.scale;
			fireChange(new ChangeEvent2(total));
		} else if (rest > 0) {
			other.scale = rest;
			fireChange(new ChangeEvent2(other));
		} else {
			splitRounded(part, other, total.scale, 3);
			fireChange(new ChangeEvent2(part));
			fireChange(new ChangeEvent2(other));
		}
	}
}
