package esign;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

/**
 * An index of categories in a catalog, implementing fast lookup of sub categories  and parent categories.
 *
 */
public final class CategoryTree
{
	public LinkedHashMap categories, childKeys, parentKeys;
	public Category2 root;

	public CategoryTree(CatalogManager catalog)
	{
		init();
	}
	public final void init()
	{
		categories = new LinkedHashMap();	
		childKeys = new LinkedHashMap();	
		parentKeys = new LinkedHashMap();
		
		//Now create a ROOT category to which all other categories can be attached.
		root = new Category2(Identifier.ROOT.value);
		root.name = "ROOT";
		addCategory(root);
	}
	
	//===========================================================
	//		Tree structure mgmt
	//===========================================================
	
	public final void addCategory(Category2 category)
	{
		Identifier key;
		if((key = category.key).value == null || key.value.length() == 0)
		{
			throw new IllegalArgumentException("category has no valid key: " + key);
		}
		else if (categories.containsKey(key))
			throw new IllegalArgumentException("key already exists: " + key);
		
		category.owner = this;
		categories.put(key, category);
		childKeys.put(key, new LinkedHashSet());
		
		for(Enumeration catsEnum = category.getChildren().elements(); catsEnum.hasMoreElements(); )
		{
			addCategory((Category2)catsEnum.nextElement());
		}
	}	
	
	/**
	 * Removes the category and all of its sub categories from this index, together with their links.
	 */
	public final void removeCategory(Category2 category)
	{
		category.owner = null;
		categories.values().remove(category);
		LinkedHashSet children;
		if((children = (LinkedHashSet)childKeys.remove(category.key)) != null)
		{
			for(Iterator parentKeysEnum = children.iterator(); parentKeysEnum.hasNext(); )
			{
				LinkedHashSet parents = (LinkedHashSet)parentKeys.get(parentKeysEnum.next());
				parents.remove(category.key);
			}
		}

		for(Enumeration catsEnum = category.getChildren().elements(); catsEnum.hasMoreElements(); )
		{
			removeCategory((Category2)catsEnum.nextElement());
		}
	}	
	
	public final void registerKey(CategoryEntry entry)
	{
		//start with an empty set of parent keys for the entry
		Identifier newKey = entry.key;	
		parentKeys.put(newKey, new LinkedHashSet());
	}	
	
	public final void unregisterKey(CategoryEntry entry)
	{
		LinkedHashSet parentIdSet;
		if((parentIdSet = (LinkedHashSet)parentKeys.remove(entry.key)) != null)
		{
			for(Iterator parentIds = parentIdSet.iterator(); parentIds.hasNext(); )
			{
				LinkedHashSet childIdSet = (LinkedHashSet)childKeys.get(parentIds.next());
				childIdSet.remove(entry.key);
			}
		}
	}		
	
	//===========================================================
	//		Accessing Collections
	//===========================================================
	
	public final Category getRoot()
	{
		return root;
	}	
	
	public final int size()
	{
		return categories.size();
	}
	
	/**
	 * @return the number of categories and groups that belong to this parent. 
	 */
	public final int countChildKeys(Identifier parentKey)
	{
		LinkedHashSet child;
		if((child = (LinkedHashSet)childKeys.get(parentKey)) == null)
		{
			return -1;
		}
		else
			return child.size();
	}	
	/**
	* @return the number of categories that belong to this parent. 
	*/
	public final int countChildren(Identifier parentKey)
	{
		Category2 child;
		if((child = (Category2)categories.get(parentKey)) == null)
		{
			return -1;
		}
		else
			return child.getChildCount();
	}	
	
	
	/**
	 * @return the category that identifies with the specified key or <code>null</code> if the key does not identify
	 * with any category in the index.
	 */
	public final Category getCategory(Identifier key)
	{
		Category category = (Category2)categories.get(key);
		return category;
	}
	
	/**
	 * @return the keys of all categories in the index which have a positional index in the specified range,
	 * sorted by order of registration.
	 */
	public final Identifier[] getKeyRange(int start, int end)
	{
		Identifier[] result = new Identifier[end - start + 1];
		
		Iterator keysEnum = categories.keySet().iterator();
		
		for(int i = 0; i < start; i++)
		{
			keysEnum.next();
		}
		for(int i = 0; i < result.length; i++)
		{
			result[i] = (Identifier)keysEnum.next();
		}

		return result;
	}

	/**
	* @return the keys of all direct child categories of the category with the specified key which have a positional index in the specified range.
	* Ordering is defined by the ordering inside the category tree structure.
	*/
	public final Identifier[] getChildKeyRange(Identifier parentKey, int start, int end)
	{
		Category2 parent;
		if((parent = (Category2)categories.get(parentKey)) == null)
		{
			return null;
		}
		Vector siblings = parent.getChildren();
		
		Identifier[] result = new Identifier[end - start + 1];

		for(int i = 0, j = start; i < result.length; i++, j++)
		{
			result[i] = ((Category2)siblings.get(j)).key;
		}

		return result;
	}

	/**
	* @return the ancestors of the category with the specified key, from its parent up to the root,
	* or <code>null</code> if the key is unknown.
	*/
	public final Category[] getFollowingSiblings(Identifier childKey)
	{
		Category2 child;
		if((child = (Category2)categories.get(childKey)) == null)
		{
			return null;
		}
		ArrayList siblingEnds = new ArrayList();
		while(child.parent != null)
		{
			child = child.parent;
			siblingEnds.add(child);
		}
		
		
		Category2[] result = new Category2[siblingEnds.size()];
		return (Category2[])siblingEnds.toArray(result);
	}
	/**
	* @return the parent of the category with the specified key, or <code>null</code> if there is none.
	*/
	public final Category getNextSibling(Identifier childKey)
	{
		Category2 child;
		if((child = (Category2)categories.get(childKey)) == null)
		{
			return null;
		}
		return child.parent;
	}
	
	/**
	* @return the linked child keys of the category with the specified key which have a positional index in the specified range.
	* Ordering is the order in which the keys were linked.
	*/
	public final Identifier[] getChildKeySetRange(Identifier parentKey, int start, int end)
	{
		LinkedHashSet children;
		if((children = (LinkedHashSet)childKeys.get(parentKey)) == null)
		{
			return null;
		}
		Identifier[] result = new Identifier[end - start + 1];
		
		Iterator keysEnum = children.iterator();
		
		for(int i = 0; i < start; i++)
		{
			keysEnum.next();
		}
		for(int i = 0; i < result.length; i++)
		{
			result[i] = (Identifier)keysEnum.next();
		}
		return result;
	}
	
	/**
	* @return all linked child keys of the category with the specified key.
	* Ordering is the order in which the keys were linked.
	*/
	public final Identifier[] getChildKeys(Identifier parentKey)
	{
		LinkedHashSet children;
		if((children = (LinkedHashSet)childKeys.get(parentKey)) == null)
		{
			return null;
		}
		Identifier[] result = new Identifier[children.size()];
		result = (Identifier[])children.toArray(result);
		return result;
	}	
		
	//===========================================================
	//		Tree structure
	//===========================================================

	
	
	/**
	* Attaches the given category as a child of the category with the specified key.
	*/
	public final void attach(Identifier category, Category node)
	{
		if(!(node instanceof Category2))
			throw new IllegalArgumentException("specified category " + node + " is not of the supported type CategoryImpl");
		
		Category2 parent;
		if((parent = (Category2)categories.get(category)) != null)
		{
			parent.attachChild((Category2)node);
		}
	}
	
	/**
	* Detaches the category with the specified key from its parent.
	* @return always <code>false</code>.
	*/
	public final boolean detach(Identifier category)
	{
		Category2 node;
		if((node = (Category2)categories.get(category)) != null)
		{
			Category2 parent;
			if((parent = node.parent) != null)
			{
				parent.detachChild(node);
			}
		}
		return false;
	}
	
	
	
	//===========================================================
	//		Free References structure mgmt
	//===========================================================
	
	/**
	* @return <code>true</code> if either the specified nodes exist in this index and
	* no link was present before, and the operation succeeds. Otherwise <code>false</code>.
	*/
	public final boolean link(Identifier parentKey, Identifier childKey)
	{
		LinkedHashSet childIdSet = (LinkedHashSet)childKeys.get(parentKey);
		LinkedHashSet parentIdSet = (LinkedHashSet)parentKeys.get(childKey);
		if (childIdSet == null || parentIdSet == null)
			return false;
		else 
		{
			boolean b1 = childIdSet.add(childKey);
			boolean b2 = parentIdSet.add(parentKey);
			return b1 & b2;
		}
	}	
	
	/**
	* @return <code>true</code> if either the specified nodes exist in this index and
	* no link was present before, and the operation succeeds. Otherwise <code>false</code>.
	*/
	public final boolean linkAll(Identifier parentKey, List childKeys)
	{
		LinkedHashSet childIdSet;
		if((childIdSet = (LinkedHashSet)this.childKeys.get(parentKey)) == null)
		{
			return false;
		}
		
		boolean result = true;
		for(int i = 0, count = childKeys.size(); i < count; i++)
		{
			Object childKey = childKeys.get(i);
			LinkedHashSet parentIdSet;
			if((parentIdSet = (LinkedHashSet)parentKeys.get(childKey)) == null)
			{
				result = false;
			}
			else 
			{
				result &= childIdSet.add(childKey);
				result &= parentIdSet.add(parentKey);
			}
		}
		return result;
	}		
	
	/**
	* @return <code>true</code> if either the specified nodes exist in this index and a link was present before, and the operation succeeds.
	* Otherwise <code>false</code>.
	*/
	public final boolean unlink(Identifier parentKey, Identifier childKey)
	{
		LinkedHashSet childIdSet = (LinkedHashSet)childKeys.get(parentKey);
		LinkedHashSet parentIdSet = (LinkedHashSet)parentKeys.get(childKey);
		if (childIdSet == null || !childIdSet.contains(childKey)
			|| parentIdSet == null || !parentIdSet.contains(parentKey))
		{
			return false;
		}
		else 
		{
			childIdSet.remove(childKey);
			parentIdSet.remove(parentKey);
			return true;
		}
	}
	
	/**
	* @return all direct parent keys of the keyed category.
	*/
	public final Identifier[] getParentKeys(Identifier childKey)
	{
		LinkedHashSet parents;
		if((parents = (LinkedHashSet)parentKeys.get(childKey)) == null)
		{
			return null;
		}
		return (Identifier[])parents.toArray(new Identifier[parents.size()]);
	}	
	
	//==========================================================
	//			Structure manipulation
	//==========================================================
	
	/**
	* Set the ordering position of the given category in the sibling group.
	* 
	* @param category The category to get a new position in the sibling ranking.
	* @param position Wanted position in the ranking.
	* <p> On illegal values of the parameter <code>category</code> or if category 
	* belongs to no sibling group nothing happens.
	* <p> If <code>position</code> is negative or exceeds the number of elements in the ranking <code>category</code>
	* is assigned to the last place in the ranking.
	* @return The former position in the ranking, or <code>-1</code> in the error case.
	*/
	public final int reorderSibling(Identifier categoryKey, int position)
	{
		Category2 category;
		if((category = (Category2)categories.get(categoryKey)) == null)
		{
			return -1;
		}
		
		Category2 parent;
		if((parent = category.parent) == null)
		{
			return -1;
		}
		Vector siblings;
		int oldPosition;
		if((oldPosition = (siblings = parent.getChildren()).indexOf(category)) != -1)
		{
			siblings.remove(oldPosition);
			
			if(position < 0 || position > siblings.size())
			{
				siblings.add(category);
			}
			else
			{
				siblings.add(position, category);
			}
		}
		
		return oldPosition;
	}
	
	/**
	* Set the ordering position of the given child category key in the child ranking of the category identified
	* by the <code>parentKey</code>
	* 
	* @return The former position in the ranking, or <code>-1</code> in the error case.
	*/
	public final int moveChildKey(Identifier parentKey, Identifier childKey, int position)
	{
		LinkedHashSet ids;
		if((ids = (LinkedHashSet)childKeys.get(parentKey)) == null)
		{
			return -1;
		}
		
		ArrayList siblings = new ArrayList(ids.size());
		
		int oldPosition = -1;
		
		int index = 0;
		for(Iterator siblingKeys = ids.iterator(); siblingKeys.hasNext(); index++)
		{
			Object siblingKey = siblingKeys.next();
			siblings.add(siblingKey);
			if(childKey.equals(siblingKey))
			{
				oldPosition = index;
			}
		}
		
		if(oldPosition == -1)
		{
			return -1;
		}
		
		siblings.remove(oldPosition);
		
		if(position < 0 || position > siblings.size())
		{
			siblings.add(childKey);
		}
		else
		{
			siblings.add(position, childKey);
		}
		
		ids.clear();
		ids.addAll(siblings);
		
		return oldPosition;
		
	}	
}
