package esign;

/**
 * A transparent figure that holds other figures; a point hits it only where it hits one of them.
 */
public class PaintLayer extends TreeNode2
{
	@Override
	public boolean containsPoint(int x, int y)
	{
		for (int i = 0; i < children.size(); i++)
			if (((Figure) children.get(i)).hitTest(x, y))
				return true;
		return false;
	}
}
