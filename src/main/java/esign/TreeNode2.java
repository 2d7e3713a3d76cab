package esign;

import java.awt.Color;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
	/** Places the children on validation, or null. */
	public FigureLayout layoutPolicy;
	/** Paints around the figure after it painted, or null. */
	public FigureBorder border;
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
		onMove(dx, dy);
		onRefresh();
	}

	/** Called when the figure moved by the given distance. */
	public void onMove(int dx, int dy) {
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
		return containsPoint(x, y);
	}

	public boolean containsPoint(int x, int y) {
		return getBounds().contains(x, y);
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isOpaque() {
		return opaque;
	}

	/** Asks for a repaint of the figure; the root of the tree does the painting. */
	public void repaint() {
		if (parent instanceof TreeNode2)
			((TreeNode2)parent).repaint();
	}

	/** Repaints the area the figure covers before it changes. */
	public void invalidateArea() {
		repaint();
	}

	/** Tells the listeners registered for PropertyChangeListener that a property changed. */
	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
		for (Iterator i = getListeners(PropertyChangeListener.class); i.hasNext();)
			((PropertyChangeListener)i.next()).propertyChange(event);
	}

	/** Sets the layout constraint of the child. */
	public void setFlag(Figure child, Object flag) {
		if (layoutPolicy != null)
			layoutPolicy.setData(child, flag);
		revalidate();
	}

	public FigureLayout getLayoutPolicy() {
		return layoutPolicy;
	}

	public void setLayoutPolicy(FigureLayout layoutPolicy) {
		this.layoutPolicy = layoutPolicy;
	}

	public void setBorder(FigureBorder border) {
		this.border = border;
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
		graphics.save();
		try {
			paintContent(graphics);
		} finally {
			graphics.restore();
		}
	}

	/** Paints the client area; figures that scale their children paint them scaled. */
	public void paintContent(Graphics2 graphics) {
		paintScaled(graphics);
	}

	public void paintScaled(Graphics2 graphics) {
		paintChildren(graphics);
	}

	public void paintChildren(Graphics2 graphics) {
		for (Iterator i = children.iterator(); i.hasNext();) {
			Figure child = (Figure)i.next();
			child.paint(graphics);
			if (child instanceof TreeNode2 && ((TreeNode2)child).border != null)
				((TreeNode2)child).border.paint(child, graphics);
		}
	}

	/** Returns the insets: the space between the bounds and the client area; figures have none. */
	public Extent getView() {
		return new Extent(0);
	}

	/** Sets the rectangle to the client area: the bounds less the insets. */
	public Rectangle2 toUnscaled(Rectangle2 r) {
		IntRect area = adjustBounds(new IntRect());
		r.x = area.x;
		r.y = area.y;
		r.width = area.width;
		r.height = area.height;
		return r;
	}

	/** Sets the rectangle to the client area: the bounds less the insets. */
	public IntRect adjustBounds(IntRect r) {
		return r.setRect(location).deflate(getView());
	}

	/** Returns the preferred size for the width and height hints: the size of the figure. */
	public Dimension2 pointAt(int wHint, int hHint) {
		return location.getSize();
	}

	/** Returns the minimum size for the width and height hints: the preferred size. */
	public Dimension2 pointAtRaw(int wHint, int hHint) {
		return pointAt(wHint, hHint);
	}

	public void setBackgroundColor(Color color) {
		background = color;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public void validate() {
		if (layoutPolicy != null)
			layoutPolicy.handleChildren(this);
		for (Iterator i = children.iterator(); i.hasNext();)
			((Figure)i.next()).validate();
	}

	/** Validates the figure again and repaints it. */
	public void revalidate() {
		validate();
		repaint();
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
