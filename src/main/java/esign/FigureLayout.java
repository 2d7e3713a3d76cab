package esign;

/**
 * Layout of the children of a figure, with layout data (a constraint) per child figure.
 */
public abstract class FigureLayout
{
	/** Returns the size the children need. */
	public abstract Dimension2 computeChildrenSize(Figure parent, int widthHint, int heightHint);

	public abstract Object getData(Figure node);

	/** Places the children of the figure. */
	public abstract void handleChildren(Figure node);

	public abstract void removeData(Figure node);

	/** Sets the layout data of the child; subclasses keep it (this base keeps no sizes to drop). */
	public void setData(Figure node, Object obj)
	{
	}
}
