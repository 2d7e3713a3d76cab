package esign;

import java.util.List;

/**
 * A stored query of the catalog browser: a node of its query list that
 * stands for a list of items.
 */
public interface QueryRef
{
   public List getItems();
}
