package esign;

/**
 * A figure whose handles surround other bounds than its own.
 */
public interface ResizableFigure
{
	/** Returns the bounds the resize handles surround. */
	IntRect getResizeBounds();
}
