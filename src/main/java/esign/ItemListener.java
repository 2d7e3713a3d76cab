package esign;

/**
 * Listener of a {@link MultiValueProperty}: told when its child properties were added or their values updated.
 */
public interface ItemListener
{
	void onItemsAdded();

	void onItemsUpdated();
}
