package esign;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the figures that hold child figures: bounds, children, background, and listeners kept by type.
 */
public abstract class TreeNode2 implements Figure {
	public final List children = new ArrayList();
	/** The bounds; x and y are the location. */
	public final IntRect location = new IntRect();
	public Color background;
	public boolean opaque;
	public LayoutCache layoutCache;
	private Figure parent;
	private final Map listeners = new HashMap();

	public void setLayoutCache(LayoutCache layoutCache) {
		this.layoutCache = layoutCache;
	}

	public void add(Figure child, Object constraint, int index) {
		insertChild(child, constraint, index);
	}

	public void insertChild(Figure child, Object constraint, int index) {
		children.add(index < 0 ? children.size() : index, child);
		if (child instanceof TreeNode2)
			((TreeNode2)child).parent = this;
	}

	public void addChild(Figure child) {
		add(child, null, -1);
	}

	public void removeChild(Figure child) {
		if (children.remove(child) && child instanceof TreeNode2)
			((TreeNode2)child).parent = null;
	}

	public void addFigure(Figure figure) {
		addChild(figure);
	}

	public void removeFigure(Figure figure) {
		removeChild(figure);
	}

	public List getChildren() {
		return children;
	}

	public Figure getParent() {
		return parent;
	}

	public void registerListener(Class type, Object listener) {
		List l = (List)listeners.get(type);
		if (l == null)
			listeners.put(type, l = new ArrayList());
		l.add(listener);
	}

	public void unregisterListener(Class type, Object listener) {
		List l = (List)listeners.get(type);
		if (l != null)
			l.remove(listener);
	}

	public Iterator getListeners(Class type) {
		List l = (List)listeners.get(type);
		return l == null ? Collections.emptyIterator() : new ArrayList(l).iterator();
	}

	public IntRect getBounds() {
		return location;
	}

	public void setBounds(IntRect bounds) {
		location.setRect(bounds);
	}

	public void setLocation(Position p) {
		translate(p.x - location.x, p.y - location.y);
	}

	public void translate(int dx, int dy) {
		location.moveBy(dx, dy);
		onRefresh();
	}

	/** Called after the figure moved. */
	public void onRefresh() {
	}

	public void setSize(Dimension2 size) {
		location.setSize(size.width, size.height);
	}

	public Cursor getCursor() {
		return parent == null ? null : parent.getCursor();
	}

	public boolean isShowing() {
		return parent == null || parent.isShowing();
	}

	public boolean hitTest(int x, int y) {
		return getBounds().contains(x, y);
	}

	public Figure findTarget(int x, int y) {
		if (!hitTest(x, y))
			return null;
		for (int i = children.size() - 1; i >= 0; i--) {
			Figure f = ((Figure)children.get(i)).findTarget(x, y);
			if (f != null)
				return f;
		}
		return this;
	}

	public void paint(Graphics2 graphics) {
		if (opaque && background != null) {
			graphics.setBackgroundColor(background);
			graphics.fillRect(getBounds());
		}
		for (Iterator i = children.iterator(); i.hasNext();)
			((Figure)i.next()).paint(graphics);
	}

	public void setBackgroundColor(Color color) {
		background = color;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public void validate() {
		for (Iterator i = children.iterator(); i.hasNext();)
			((Figure)i.next()).validate();
	}

	public void translateToRelative(Position p) {
		if (parent != null)
			parent.translateToRelative(p);
	}

	public void translateToAbsolute(IntRect r) {
		if (parent != null)
			parent.translateToAbsolute(r);
	}
}
