package esign;

/**
 * A border painted around a figure.
 */
public interface Paintable
{
	/** Returns the insets of the border. */
	Extent getPreferredSize();

	/** Paints the border of the figure within the insets. */
	void paint(Figure figure, Graphics2 graphics, Extent insets);

	/**
	 * Whether the painted border is opaque.
	 */
	boolean isOpaque();
}
