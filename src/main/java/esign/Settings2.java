package esign;

/**
 * A viewport: shows its contents figure moved by the view location.
 */
public class Settings2 extends TreeNode2
{
	/** The contents. */
	public Figure figure;
	/** Whether the view location can be moved; a scene keeps its contents in place over its photo. */
	public boolean active = true;

	/** The ranges the view location can be moved over. */
	public final RangeModel horizontalAxis = new RangeModel(), verticalAxis = new RangeModel();

	private final boolean translate;
	private final Position viewLocation = new Position(0, 0);
	private CellSizeProvider sizeProvider;

	/** @param translate whether the contents are moved when the view location moves */
	public Settings2(boolean translate)
	{
		this.translate = translate;
	}

	public boolean isLayoutEnabled()
	{
		return translate;
	}

	/** Sets what gives the preferred size of the viewport. */
	public final void setSizeProvider(CellSizeProvider sizeProvider)
	{
		this.sizeProvider = sizeProvider;
	}

	/** Returns the preferred size that the size provider gives, else the size. */
	@Override
	public Dimension2 pointAt(int wHint, int hHint)
	{
		return sizeProvider == null ? super.pointAt(wHint, hHint) : sizeProvider.getPreferredSize(this, wHint, hHint);
	}

	/** Fits the contents to the viewport; a plain viewport leaves them as they are. */
	public void layoutFeedback()
	{
	}

	/** Returns the area the contents are shown in. */
	public final IntRect getLayoutBounds()
	{
		return location.copy();
	}

	public final Rectangle2 getClientArea(Rectangle2 r)
	{
		r.x = location.x;
		r.y = location.y;
		r.width = location.width;
		r.height = location.height;
		return r;
	}

	public final Position getViewLocation()
	{
		return viewLocation.copy();
	}

	public final void setViewLocation(Position p)
	{
		if (!active)
			return;
		if (isLayoutEnabled() && figure instanceof TreeNode2)
			((TreeNode2)figure).translate(viewLocation.x - p.x, viewLocation.y - p.y);
		viewLocation.setLocation(p.x, p.y);
		repaint();
	}
}
