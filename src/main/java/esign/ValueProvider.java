package esign;

/**
 * Provides the handles shown on the parts of a canvas.
 */
public interface ValueProvider
{
	/** Returns the handle at the position, or null. */
	ItemHandle findHandle(Position position);
}
