/*
 * Collects the keys found below a category key in the CatalogManager's catalog tree, then maps
 * them to catalog items. findDependents fills a set by recursive descent. findDependentItems looks
 * each key up in the product tree and sorts the result only when a comparator is set.
 */
package esign;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ItemHierarchy {
	public CatalogManager model;
	/**
	 * Optional: when it is null, items come back in HashSet iteration order, which is not defined.
	 */
	public Comparator comparator;

	public ItemHierarchy(CatalogManager model) {
		this.model = model;
	}

	public final HashSet findDependents(Identifier key) {
		HashSet set = new HashSet();
		CategoryTree tree = this.model.getCatalogTree();
		this.collectDescendants(tree, key, set);
		return set;
	}

	public final List findDependentItems(Identifier key) {
		HashSet set;
		set = findDependents(key);
		ItemModel itemModel = this.model.getProductTree();
		CatalogItem[] items = new CatalogItem[set.size()];

		int index = 0;
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Identifier possibleChild = (Identifier) iterator.next();
			// getItem's result is stored as is, so a key with no matching item leaves a null in
			// the list.
			items[index] = itemModel.getItem(possibleChild);
			index++;
		}

		if (this.comparator != null) {
			Arrays.sort(items, this.comparator);
		}

		return Arrays.asList(items);
	}

	private void collectDescendants(CategoryTree tree, Identifier parent,
			HashSet set) {
		int subCount = tree.countChildKeys(parent);
		if (subCount > 0) {
			Identifier[] subCategories;

			// collect into set in reverse order
			subCategories = tree.getChildKeySetRange(parent, 0, subCount - 1);
			for (int i = subCategories.length - 1; i >= 0; i--) {
				set.add(subCategories[i]);
			}
		}

		int childCount = tree.countChildren(parent);
		if (childCount > 0) {
			Identifier[] children;

			// descend subtree
			children = tree.getChildKeyRange(parent, 0, childCount - 1);

			for (int i = 0; i < childCount; i++) {
				Identifier possibleChild = children[i];
				// The start key is added to the set only if it also shows up as a child key
				// somewhere below.
				collectDescendants(tree, possibleChild, set);
			}
		}

	}

}
