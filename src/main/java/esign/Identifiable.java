package esign;

import java.util.List;

/**
 * A viewer whose selection can be read and set.
 */
public interface Identifiable
{
	/** Returns the selected parts. */
	List getSelectedObjects();

	void setSelection(Selection selection);
}
