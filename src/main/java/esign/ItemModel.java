/*
 * Declares a store of products keyed by Identifier, with counting, paged listing, lookup, adding
 * and membership tests.
 */
package esign;

public interface ItemModel {
	public int getItemCount();
	
	public Product2 getItem(Identifier itemName);
	
	public Identifier[] getItems(int start, int maxCount);
	
	public void addItem(Product2 item);

	public boolean hasItem(Identifier itemName);
}
