package esign;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NodeFilter {
  public CatalogManager source;
  public Comparator comparator;

  public NodeFilter(final CatalogManager source) {
    this.source = source;
  }

  /**
   * Returns the products for <code>ids</code> whose properties match all
   * criteria, sorted with <code>comparator</code> if one is set.
   * 
   * @param ids -
   *            a collection of ids of type <code>Identifier</code>
   * @param componentCriteria
   *            - property names mapped to the required values, or null
   * @return a list of product2 nodes
   */
  public final List filterNodes(final Collection ids,
                                final Map componentCriteria) {
    final List result = new ArrayList(ids.size());
    final ItemModel model = this.source.getProductTree();

    final Set entrySet = (componentCriteria != null) ? componentCriteria.entrySet()
                                                   : null;

    for (final Iterator iterator = ids.iterator(); iterator.hasNext();) {
      final Identifier partId = (Identifier)iterator.next();
      final Product2 product = model.getItem(partId);

      // apply criteria
      boolean addNode = true;

      if (componentCriteria != null) {
        for (final Iterator criteriaIterator = entrySet.iterator();
             criteriaIterator.hasNext();) {
          final Map.Entry entry = (Map.Entry)criteriaIterator.next();

          final Object property = product.getProperty((String)entry.getKey());

          if ((property == null) || !property.equals(entry.getValue())) {
            addNode = false;
            break;
          }
        }
      }

      if (addNode) result.add(product);
    }

    if (this.comparator != null) Collections.sort(result, this.comparator);

    return result;
  }
}
