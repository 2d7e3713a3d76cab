package esign;

/**
 * Gives the size of the contents of a viewport and says in which directions the viewport follows them.
 */
public abstract class CellSizeProvider
{
	public abstract Dimension2 getPreferredSize(Figure child, int columns, int rows);

	public abstract boolean acceptsColumns(Figure figure);

	public abstract boolean acceptsRows(Figure figure);

	/** Lays out the figure. */
	public abstract void release(Figure figure);
}
