/*
 * Gives ComponentLookup access to the products map held by the parent CatalogManager, reading and
 * writing that map directly. Adding and removing entries also registers or unregisters them with
 * the manager's catalogTree, so the map and tree stay in step. Positional key ranges follow the
 * key set's iteration order.
 */
package esign;

import java.util.Iterator;

/**
 * Provides access to the registry.
 */
public final class ProductRegistry implements ComponentLookup
{
	/**
	 * The parent catalog manager
	 */
	public CatalogManager catalog;
	
	public ProductRegistry(CatalogManager cm)
	{
	    this.catalog = cm;
	}

	@Override
	public final int getItemCount()
	{
		return catalog.products.size();
	}

	@Override
	public final Product2 getItem(Identifier parKey)
	{
		return (Product2) catalog.products.get(parKey);
	}

	@Override
	public final Identifier[] getItems(int iFrom, int iTo)
	{
		// Both bounds are inclusive; for example, iFrom 2 and iTo 4 give 3 keys, which are the
		// third to fifth keys in iteration order.
		int iCount = iTo - iFrom + 1;
		Identifier[] oaKeys = new Identifier[iCount];

		// advance the iterator to the first requested key
		Iterator it = catalog.products.keySet().iterator();
		for (int i = 0; i < iFrom; i++) it.next();
		for (int i = 0; i < iCount; i++) oaKeys[i] = (Identifier) it.next();

		return oaKeys;
	}

	@Override
	public final void addItem(Product2 parProduct)
	{
	    if (!(parProduct instanceof CategoryEntry))
	        throw new IllegalArgumentException("specified product " + parProduct + " is not of the supported type ProductItemImpl");
	    
		Identifier key = parProduct.getIdentifier();
		if (key.value == null || key.value.length() == 0)
			throw new IllegalArgumentException("product has no valid key: " + key);
		
		// A single put both inserts and detects a duplicate; on a clash the old value is restored
		// before throwing, so the map is unchanged and catalogTree is not notified.
		Object oOld = catalog.products.put(key, parProduct);
		if (oOld != null)
		{
			catalog.products.put(key, oOld);  // keep old entry
			throw new IllegalArgumentException("key already exists: " + key);
		}

		// raise notification
		catalog.catalogTree.registerKey((CategoryEntry) parProduct);
	}

	@Override
	public final boolean hasItem(Identifier parKey)
	{
		return catalog.products.containsKey(parKey);
	}

	@Override
	public final boolean removeItem(Identifier parKey)
	{
		// The cast relies on every stored product being a CategoryEntry, which addItem checks.
		CategoryEntry lastEntry = (CategoryEntry) catalog.products.remove(parKey);
		if (lastEntry != null)
			catalog.catalogTree.unregisterKey(lastEntry);
		return lastEntry != null;
	}

}
