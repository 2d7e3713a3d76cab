package esign;

/**
 * Where the updates of a canvas are painted.
 */
public interface RenderTarget
{
	/** Returns the graphics to paint the region with, or null if the region is painted later. */
	Graphics2 beginPaint(IntRect clip);

	/** Brings what was painted since beginPaint to the screen. */
	void endPaint();
}
