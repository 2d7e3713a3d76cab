/*
 * Models an eight-segment outline, with segments 0, 2, 4, 6 in evenSegments and 1, 3, 5, 7 in
 * oddSegments. canEdit vets a pending selectedValue against the order and scale of related
 * segments, onSelectionChanged adjusts the other segments after one changes, and
 * computeWallPolygon turns the scales into eight vertex coordinates. rotateSides and its two
 * helpers copy or derive scales by comparing order fields, firing a ChangeEvent2 for each segment
 * they rewrite.
 */
package esign;

public final class FourSideLayout extends RoomModel {

	/**
	 * The three odd scales 1.333, 1.334 and 1.333 add up to 4.0, twice the even scale of 2; the
	 * last segment is built from its number alone.
	 */
	public FourSideLayout() {
		evenSegments.addElement(new ScaleParams(2D, 0));
		oddSegments.addElement(new ScaleParams(1.333D, 1));
		evenSegments.addElement(new ScaleParams(2D, 2));
		oddSegments.addElement(new ScaleParams(1.334D, 3));
		evenSegments.addElement(new ScaleParams(2D, 4));
		oddSegments.addElement(new ScaleParams(1.333D, 5));
		evenSegments.addElement(new ScaleParams(2D, 6));
		oddSegments.addElement(new ScaleParams(7));
		count = 8;
	}

	@Override
	public final boolean canEdit() {
		// Segment 7 is refused if its value falls below any of the first three odd entries that
		// have a positive order.
		if (selectedIndex == 7) {
			ScaleParams scaleparams = (ScaleParams) oddSegments
					.elementAt(0);
			ScaleParams scaleparams1 = (ScaleParams) oddSegments
					.elementAt(1);
			ScaleParams scaleparams2 = (ScaleParams) oddSegments
					.elementAt(2);
			if (scaleparams.order > 0 && selectedValue < scaleparams.scale
					|| scaleparams1.order > 0
					&& selectedValue < scaleparams1.scale
					|| scaleparams2.order > 0
					&& selectedValue < scaleparams2.scale)
				return false;
		} else if (selectedIndex % 2 == 0) {
			// Odd selections 1, 3 and 5 skip both checks and are always allowed; even ones pick
			// scaleparams3 to add to the value and scaleparams4 and scaleparams5 as the limits.
			ScaleParams scaleparams3;
			ScaleParams scaleparams4;
			ScaleParams scaleparams5;
			if (selectedIndex == 0) {
				scaleparams3 = (ScaleParams) evenSegments
						.elementAt(1);
				scaleparams4 = (ScaleParams) evenSegments
						.elementAt(2);
				scaleparams5 = (ScaleParams) evenSegments
						.elementAt(3);
			} else if (selectedIndex == 2) {
				scaleparams3 = (ScaleParams) evenSegments
						.elementAt(0);
				scaleparams4 = (ScaleParams) evenSegments
						.elementAt(2);
				scaleparams5 = (ScaleParams) evenSegments
						.elementAt(3);
			} else if (selectedIndex == 4) {
				scaleparams3 = (ScaleParams) evenSegments
						.elementAt(3);
				scaleparams4 = (ScaleParams) evenSegments
						.elementAt(0);
				scaleparams5 = (ScaleParams) evenSegments
						.elementAt(1);
			} else {
				scaleparams3 = (ScaleParams) evenSegments
						.elementAt(2);
				scaleparams4 = (ScaleParams) evenSegments
						.elementAt(0);
				scaleparams5 = (ScaleParams) evenSegments
						.elementAt(1);
			}
			// E.g. selectedIndex 0 with element 1 at scale 2 and element 2 at scale 5, both of
			// positive order: a value of 2 gives d = 4 < 5, so the edit is refused.
			if (scaleparams3.order > 0) {
				double d = selectedValue + scaleparams3.scale;
				if (scaleparams4.order > 0 && d < scaleparams4.scale
						|| scaleparams5.order > 0
						&& d < scaleparams5.scale)
					return false;
			}
		}
		return true;
	}

	@Override
	public final void computeWallPolygon() {
		coordinates = new double[2][8];
		coordinates[0][7] = coordinates[0][6] = getSegment(7).scale / 2D;
		coordinates[0][1] = coordinates[0][0] = -coordinates[0][6];
		coordinates[0][2] = coordinates[0][3] = coordinates[0][0]
				+ getSegment(1).scale;
		coordinates[0][5] = coordinates[0][4] = coordinates[0][6]
				- getSegment(5).scale;
		// Both rows are centred on zero; e.g. with segments 0, 2 and 6 at their initial 2, row 1
		// is -2 at vertices 0 and 7, 2 at vertices 3 and 4, and 0 at vertices 1, 2, 5 and 6.
		coordinates[1][3] = coordinates[1][4] = (getSegment(0).scale + getSegment(2).scale) / 2D;
		coordinates[1][0] = coordinates[1][7] = -coordinates[1][3];
		coordinates[1][1] = coordinates[1][2] = coordinates[1][0]
				+ getSegment(0).scale;
		coordinates[1][5] = coordinates[1][6] = coordinates[1][0]
				+ getSegment(6).scale;
	}

	@Override
	public final void onSelectionChanged(int i) {
		// Even numbers go to rotateSides(i / 2). Odd numbers 1, 3 and 5 pass their own odd entry
		// first and entry 3 last, with the flag true except for 3. Number 7 passes entry 3 first.
		// Any other value does nothing.
		switch (i) {
		case 0:
			rotateSides(0);
			return;

		case 2:
			rotateSides(1);
			return;

		case 4:
			rotateSides(2);
			return;

		case 6:
			rotateSides(3);
			return;

		case 7:
			distribute((ScaleParams) oddSegments.elementAt(3),
					(ScaleParams) oddSegments.elementAt(0),
					(ScaleParams) oddSegments.elementAt(1),
					(ScaleParams) oddSegments.elementAt(2));
			return;

		case 1:
			distributeSegments(
					(ScaleParams) oddSegments.elementAt(0),
					(ScaleParams) oddSegments.elementAt(2),
					(ScaleParams) oddSegments.elementAt(1),
					(ScaleParams) oddSegments.elementAt(3), true);
			return;

		case 3:
			distributeSegments(
					(ScaleParams) oddSegments.elementAt(1),
					(ScaleParams) oddSegments.elementAt(0),
					(ScaleParams) oddSegments.elementAt(2),
					(ScaleParams) oddSegments.elementAt(3), false);
			return;

		case 5:
			distributeSegments(
					(ScaleParams) oddSegments.elementAt(2),
					(ScaleParams) oddSegments.elementAt(0),
					(ScaleParams) oddSegments.elementAt(1),
					(ScaleParams) oddSegments.elementAt(3), true);
			return;
		}
	}

	/**
	 * For i = 0 to 3, scaleparams1, scaleparams2 and scaleparams3 are elements 1, 2, 3; 0, 3, 2;
	 * 3, 0, 1; and 2, 1, 0, so all four segments are distinct.
	 */
	private void rotateSides(int i) {
		ScaleParams scaleparams = (ScaleParams) evenSegments
				.elementAt(i);
		ScaleParams scaleparams1 = (ScaleParams) evenSegments
				.elementAt((5 - i) % 4);
		ScaleParams scaleparams2 = (ScaleParams) evenSegments
				.elementAt((2 + i) % 4);
		ScaleParams scaleparams3 = (ScaleParams) evenSegments
				.elementAt((3 - i) % 4);
		// When scaleparams3 and scaleparams1 have equal order, all three copy the changed scale if
		// scaleparams2 matches too; otherwise scaleparams1 takes scaleparams2's scale and
		// scaleparams3 takes the changed one's.
		if (scaleparams3.order == scaleparams1.order) {
			if (scaleparams2.order == scaleparams1.order) {
				scaleparams1.scale = scaleparams2.scale = scaleparams3.scale = scaleparams.scale;
				fireChange(new ChangeEvent2(scaleparams2));
				fireChange(new ChangeEvent2(scaleparams1));
			} else {
				scaleparams1.scale = scaleparams2.scale;
				scaleparams3.scale = scaleparams.scale;
				fireChange(new ChangeEvent2(scaleparams1));
			}
			fireChange(new ChangeEvent2(scaleparams3));
		} else if (scaleparams3.order > scaleparams1.order) {
			if (scaleparams2.order == scaleparams1.order) {
				scaleparams1.scale = scaleparams3.scale;
				scaleparams2.scale = scaleparams.scale;
				fireChange(new ChangeEvent2(scaleparams1));
				fireChange(new ChangeEvent2(scaleparams2));
			} else if (scaleparams2.order > scaleparams1.order) {
				if (scaleparams2.order < scaleparams3.order)
					resolveAdjacent(scaleparams, scaleparams1,
							scaleparams2, scaleparams3);
				else
					resolveAdjacent(scaleparams, scaleparams1,
							scaleparams3, scaleparams2);
			} else {
				resolveAdjacent(scaleparams3, scaleparams2,
						scaleparams1, scaleparams);
			}
		} else if (scaleparams2.order == scaleparams3.order) {
			scaleparams2.scale = scaleparams1.scale;
			scaleparams3.scale = scaleparams.scale;
			fireChange(new ChangeEvent2(scaleparams2));
			fireChange(new ChangeEvent2(scaleparams3));
		} else if (scaleparams2.order > scaleparams3.order) {
			if (scaleparams2.order < scaleparams1.order)
				resolveOpposite(scaleparams, scaleparams1,
						scaleparams2, scaleparams3, true);
			else
				resolveAdjacent(scaleparams2, scaleparams3,
						scaleparams1, scaleparams);
		} else {
			resolveOpposite(scaleparams, scaleparams1,
					scaleparams3, scaleparams2, false);
		}
	}

	/**
	 * Keeps scaleparams + scaleparams1 equal to scaleparams2 + scaleparams3. It solves for
	 * scaleparams1 when that is positive, and otherwise for scaleparams2; e.g. scales 5, 2, 2, 2
	 * give d = -1, so scaleparams2 becomes 2 + 5 - 2 = 5.
	 */
	private void resolveAdjacent(ScaleParams scaleparams,
			ScaleParams scaleparams1, ScaleParams scaleparams2,
			ScaleParams scaleparams3) {
		double d;
		if ((d = scaleparams2.scale + scaleparams3.scale
		- scaleparams.scale) > 0.0D) {
			scaleparams1.scale = d;
			fireChange(new ChangeEvent2(scaleparams1));
		} else {
			scaleparams2.scale = scaleparams1.scale + scaleparams.scale
					- scaleparams3.scale;
			fireChange(new ChangeEvent2(scaleparams2));
		}
	}

	/**
	 * Keeps scaleparams + scaleparams1 equal to scaleparams2 + scaleparams3. It solves first for
	 * scaleparams3, then for scaleparams2, and otherwise copies the first pair's scales, crossed
	 * when inverted is true; e.g. 2, 2, 5, 2 gives -1, so scaleparams2 becomes 4 - 2 = 2.
	 */
	private void resolveOpposite(ScaleParams scaleparams,
			ScaleParams scaleparams1, ScaleParams scaleparams2,
			ScaleParams scaleparams3, boolean inverted) {
		double d;
		if ((d = scaleparams.scale + scaleparams1.scale
		- scaleparams2.scale) > 0.0D) {
			scaleparams3.scale = d;
			fireChange(new ChangeEvent2(scaleparams3));
			return;
		} else if ((d = scaleparams.scale + scaleparams1.scale
		- scaleparams3.scale) > 0.0D) {
			scaleparams2.scale = d;
			fireChange(new ChangeEvent2(scaleparams2));
		} else {
			scaleparams2.scale = inverted ? scaleparams1.scale
					: scaleparams.scale;
			scaleparams3.scale = inverted ? scaleparams.scale
					: scaleparams1.scale;
			fireChange(new ChangeEvent2(scaleparams3));
		}
		// Reached only from the second and third branches.
		fireChange(new ChangeEvent2(scaleparams2));
	}

}
