package esign;

/**
 * Something whose size can be scaled: a size, or a figure that paints its children scaled.
 */
public interface Scalable
{
	/** Scales a size by the factor; a figure keeps its size. */
	default void scale(double factor) { }

	/** Moves a value; a size has no place to move. */
	default void setSize(int width, int height) { }

	/** Sets the zoom a figure paints its children with. */
	default void setScale(double zoom) { }

	/** Scales a value from the children's coordinates to the figure's. */
	default void applyScale(Scalable2 value) { }

	/** Scales a value from the figure's coordinates to the children's. */
	default void applyInverseScale(Scalable2 value) { }

	/** Scales a value from the figure's coordinates to the children's. */
	default void reverseScale(Scalable2 value) { applyInverseScale(value); }

	/** Returns true if the figure has coordinates of its own. */
	default boolean canSelect() { return false; }
}
