package esign;

import java.util.Iterator;

/**
 * Keeps the extent of a container figure: the union of its children's bounds,
 * recomputed after a child was added or removed.
 */
public final class ShapeLayout {
	private final TreeNode2 host;
	private IntRect extent;

	public ShapeLayout(TreeNode2 host) {
		this.host = host;
	}

	public IntRect computeBounds() {
		if (extent == null) {
			Iterator i = host.children.iterator();
			extent = i.hasNext() ? null : host.location.copy();
			while (i.hasNext()) {
				Figure child = (Figure)i.next();
				IntRect r = child instanceof FigureParent ? ((FigureParent)child).getLayoutBounds() : child.getBounds();
				extent = extent == null ? r.copy() : extent.union(r);
			}
		}
		return extent;
	}

	/** Gives the bounds to the host and to its container children. */
	public void applyBounds(IntRect bounds) {
		extent = null;
		host.location.setRect(bounds);
		for (Iterator i = host.children.iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof FigureParent)
				((FigureParent)child).setLayoutBounds(bounds);
		}
	}

	public void childAdded(Figure child) {
		changed();
	}

	public void childRemoved(Figure child) {
		changed();
	}

	private void changed() {
		extent = null;
		if (host instanceof FigureParent)
			((FigureParent)host).notifyListeners();
	}
}
