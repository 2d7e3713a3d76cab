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
