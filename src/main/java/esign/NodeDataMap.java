/*
 * Keeps one layout data object per figure in a map, reports the children's combined preferred
 * size, and lets each child's data object handle that child.
 */
package esign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Speicher für Layoutdaten je Knoten.
 */
public final class NodeDataMap extends FigureLayout
{
    private Map nodeData = new HashMap();

    @Override
    public final Dimension2 computeChildrenSize(Figure parent, int widthHint, int heightHint)
    {
        List children = parent.getChildren();
        Dimension2 result = new Dimension2();
        for (int i = 0; i < children.size(); i++)
        {
            // Folds each child's preferred size into result with maxWith; with no children the new
            // Dimension2 is returned as is.
            result.maxWith(((Figure) children.get(i)).getPreferredSize());
        }
        
        return result;
    }

    @Override
    public final Object getData(Figure node)
    {
        return nodeData.get(node);
    }

    @Override
    public final void handleChildren(Figure node)
    {
        List children = node.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            Figure child = (Figure) children.get(i);
            Handler d;
            // Children without data are skipped; data stored for a child must be a Handler, or the
            // cast throws.
            if ((d = (Handler) nodeData.get(child)) != null)
            {
                d.handle(child);
            }
        }
    }

    @Override
    public final void removeData(Figure node)
    {
        nodeData.remove(node);
    }


    @Override
    public final void setData(Figure node, Object obj)
    {
        super.setData(node, obj);
        // After the superclass call, null removes the entry, so the map never holds null values.
        if (obj != null)
        {
            nodeData.put(node, obj);
        }
        else
        {
            nodeData.remove(node);
        }
    }
}
