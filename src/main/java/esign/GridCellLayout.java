package esign;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A group that stretches flagged children into horizontal or vertical lines
 * across its own bounds.
 */
public final class GridCellLayout extends SceneGroup
{
	/**
	 * Maps each child to a Boolean. Children with no entry are skipped by layout, and any
	 * non-Boolean value fails the casts there.
	 */
	private Map flagMap;

	/**
	 * Constructor for the GridCellLayout
	 */
	public GridCellLayout() {
		super();
	}

	/**
	 * Returns the flag associated with the given child.
	 *
	 * @param child the child Figure
	 * @return the flag, if any
	 */
	private Object getFlag(Figure child) {
		return getFlagMap().get(child);
	}

	/**
	 * Lazy-initializes the flag map.
	 */
	private Map getFlagMap() {
		if (flagMap == null) {
			flagMap = new HashMap();
		}
		return flagMap;
	}

	/**
	 * Computes the extent covering the positions of all flagged children.
	 *
	 * @return the extent of the flagged children
	 */
	@Override
	public final IntRect getLayoutBounds() {
		// All four limits start at 5, so the extent always includes (5,5). With no flagged
		// children it is 5,5,1,1 and is not grown. A vertical line at x=20 gives x 5..20, width
		// 16, which is then grown by 5.
		int maxx = 5;
		int maxy = 5;
		int minx = 5;
		int miny = 5;
		IntRect b;
		Boolean flag;

		for (Iterator i = children.iterator(); i.hasNext();) {
			Figure f = (Figure) i.next();

			if ((flag = (Boolean) getFlag(f)) == null) {
				continue;
			}
			if (flag.booleanValue()) {
				int y = f.getBounds().y;

				miny = Math.min(miny, y);
				maxy = Math.max(maxy, y);
			} else {
				int x = f.getBounds().x;

				minx = Math.min(minx, x);
				maxx = Math.max(maxx, x);
			}
		}

		b = new IntRect(minx, miny, maxx - minx + 1, maxy - miny + 1);
		if (b.width > 1) {
			b.grow(5, 0);
		}
		if (b.height > 1) {
			b.grow(0, 5);
		}
		return b;
	}

	/**
	 * Returns the size reaching to the far edges of the computed extent.
	 *
	 * @return the preferred size
	 */
	@Override
	public final Dimension2 pointAt(int pwidth, int pheight) {
		IntRect b = getLayoutBounds();

		return new Dimension2(b.right(), b.bottom());
	}

	/**
	 * Removes the child together with its flag.
	 *
	 * @param node the child to remove
	 */
	@Override
	public final void removeChild(Figure node) {
		// Dropping the flag first keeps the map from holding on to removed children.
		getFlagMap().remove(node);
		super.removeChild(node);
	}

	/**
	 * Layout.
	 *
	 * @param destination the actual extent to layout
	 */
	@Override
	public final void setLayoutBounds(IntRect destination) {
		super.setLayoutBounds(destination);

		Boolean flag;

		for (Iterator i = children.iterator(); i.hasNext();) {
			Figure f = (Figure) i.next();

			if ((flag = (Boolean) getFlag(f)) == null) {
				continue;
			}
			IntRect r;
			if (flag.booleanValue()) {
				// true spans the full width at the child's own y, false the full height at its x;
				// both lines are one unit thick.
				r = new IntRect(location.x, f.getBounds().y, location.width, 1);
			} else {
				r = new IntRect(f.getBounds().x, location.y, 1, location.height);
			}
			f.setBounds(r);
		}
	}

	/**
	 * Configures the flag for the given child: true lays it out as a
	 * horizontal line, false as a vertical line.
	 *
	 * @param child the child Figure
	 */
	@Override
	public final void setFlag(Figure child, Object flag) {
		getFlagMap().put(child, flag);
	}
}
