package esign;

import java.awt.Color;
import java.awt.Cursor;
import java.util.List;

/**
 * A visual node of the editor: bounds, child figures, painting and coordinate translation.
 */
public interface Figure
{
	void addChild(Figure child);

	void removeChild(Figure child);

	/** Adds a figure to this layer. */
	void addFigure(Figure figure);

	void removeFigure(Figure figure);

	List getChildren();

	Figure getParent();

	IntRect getBounds();

	void setBounds(IntRect bounds);

	void setLocation(Position location);

	void setSize(Dimension2 size);

	Cursor getCursor();

	boolean isShowing();

	/** Returns true if the point hits the figure. */
	boolean hitTest(int x, int y);

	/** Returns the deepest figure at the point, or null. */
	Figure findTarget(int x, int y);

	void paint(Graphics2 graphics);

	void setBackgroundColor(Color color);

	void setOpaque(boolean opaque);

	void validate();

	void translateToRelative(Position p);

	void translateToAbsolute(IntRect r);

	/** Translates a value to the parent's coordinates; figures paint in absolute coordinates, so it stays. */
	default void translateToParent(Translatable t) { }

	/** Translates a value from the parent's coordinates; figures paint in absolute coordinates, so it stays. */
	default void translateFromParent(Translatable t) { }

	/** Translates a value from absolute coordinates; figures paint in absolute coordinates, so it stays. */
	default void translateToRelative(Translatable t) { }

	/** Returns the area inside the insets; figures have none. */
	default IntRect getClientArea() { return getBounds().copy(); }

	/** Translates a value to absolute coordinates; figures paint in absolute coordinates, so it stays. */
	default void translateToAbsolute(Translatable t) { }

	default Rectangle2 getFigureBounds() {
		IntRect b = getBounds();
		return new Rectangle2(b.x, b.y, b.width, b.height);
	}

	default void setFigureBounds(Rectangle2 r) { setBounds(new IntRect(r.x, r.y, r.width, r.height)); }

	default void translateToAbsolute(Rectangle2 r) {
		IntRect t = new IntRect(r.x, r.y, r.width, r.height);
		translateToAbsolute(t);
		r.setLocation(t.x, t.y).setSize(t.width, t.height);
	}

	default void translateToRelative(Rectangle2 r) {
		Position p = new Position(r.x, r.y);
		translateToRelative(p);
		r.setLocation(p.x, p.y);
	}

	/** Sets the layout that places the children; figures without children ignore it. */
	default void setLayoutPolicy(FigureLayout layout) { }

	/** Sets the border painted around the figure; figures that paint no border ignore it. */
	default void setBorder(FigureBorder border) { }

	/** Adds a decoration at the end of the line the figure draws; figures that draw no line ignore it. */
	default void addDecoration(FigureDecoration decoration) { }
	/** Returns the layout that places the children, or null. */
	default FigureLayout getLayoutPolicy() { return null; }

	/** Translates a rectangle from absolute coordinates into the coordinates of this figure. */
	default void translateToRelative(IntRect r) {
		Position p = r.getLocation();
		translateToRelative(p);
		r.x = p.x;
		r.y = p.y;
	}

	default Dimension2 getPreferredSize() { return getBounds().getSize(); }

	/** Returns true if the figure is mirrored (right to left). */
	default boolean getOrientation() { return false; }

	default void keyPressed(KeyRequest e) { }

	default void keyReleased(KeyRequest e) { }

	default void mousePressed(MouseInput e) { }

	default void mouseReleased(MouseInput e) { }

	default void mouseDragged(MouseInput e) { }

	default void mouseEntered(MouseInput e) { }

	default void mouseExited(MouseInput e) { }

	default void mouseClicked(MouseInput e) { }

	default void hoverEnter(MouseInput e) { }

	default void focusGained(LinePair p) { }

	default void focusLost(LinePair p) { }
}
