package esign;

/**
 * Scrolls a viewer while the pointer rests near the edge of its viewport.
 */
public interface AutoexposeHelper
{
	/** Scrolls a step if the location asks for it; returns false when it no longer does. */
	boolean autoexpose(Position location);

	/** Returns true if the location is in the band along the edge of the viewport. */
	boolean isExposeRequired(Position location);
}
