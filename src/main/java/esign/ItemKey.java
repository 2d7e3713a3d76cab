package esign;

/**
 * An integer point used as key of child items and polygon handles.
 */
public class ItemKey extends Position
{
	public ItemKey(int x, int y)
	{
		super(x, y);
	}
}
