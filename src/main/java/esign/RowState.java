package esign;

import com.belretra.util.IMarker;

/**
 * State of a row of the {@link PatternTableModel}: its view and model index,
 * its item and its markers.
 * 
 * @see PatternTableModel
 */
public final class RowState {

	/**
	 * Index among the visible rows, or -1 if the row is hidden.
	 */
	public int viewIndex;
	
	public int modelIndex;

	public Product2 item = null;

	public IMarker marker = null;

	/**
	 * Marker resolved from the parent row when the row has no item;
	 * <code>null</code> otherwise.
	 */
	public IMarker resolvedMarker = null;

	public int parentIndex = -1;
}
