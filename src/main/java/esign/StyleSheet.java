package esign;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Layout that places each child figure at the rectangle given as its layout data, relative to the origin of the parent.
 */
public class StyleSheet extends FigureLayout
{
	private final Map data = new HashMap();

	public Dimension2 computeChildrenSize(Figure parent, int widthHint, int heightHint)
	{
		IntRect extent = new IntRect();
		for (Iterator i = data.values().iterator(); i.hasNext();)
			extent.union((IntRect) i.next());
		return new Dimension2(extent.right(), extent.bottom());
	}

	public Object getData(Figure node)
	{
		return data.get(node);
	}

	public void handleChildren(Figure node)
	{
		Position origin = getPositionFor(node);
		for (Iterator i = node.getChildren().iterator(); i.hasNext();)
		{
			Figure child = (Figure) i.next();
			IntRect r = (IntRect) data.get(child);
			if (r != null)
				child.setBounds(r.copy().translate(origin));
		}
	}

	public void removeData(Figure node)
	{
		data.remove(node);
	}

	@Override
	public void setData(Figure node, Object obj)
	{
		if (obj == null)
			data.remove(node);
		else
			data.put(node, obj);
	}

	/** Returns the origin of the layout in the parent figure: the location of its bounds. */
	public Position getPositionFor(Figure parent)
	{
		return parent.getBounds().getLocation();
	}
}
