package esign;

import java.awt.Graphics2D;

/**
 * Keeps the figures of a root up to date on the screen: validates the invalid ones and repaints the dirty regions.
 */
public abstract class UpdateManager
{
	/** While true, processUpdates leaves the pending updates for later. */
	public boolean suspended;

	public abstract void addDirtyRegion(Figure child, int x, int y, int w, int h);

	public final void addDirtyRegion(Figure child, IntRect region)
	{
		addDirtyRegion(child, region.x, region.y, region.width, region.height);
	}

	public abstract void addInvalidComponent(Figure component);

	public abstract void paint(Graphics2D graphics2D);

	public abstract void processUpdates();

	public abstract void repaintRegion(IntRect region);

	public abstract void setRootComponent(Figure component);

	public abstract void setUpdateHandler(RenderTarget handler);
}
