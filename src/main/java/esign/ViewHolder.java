package esign;

/**
 * A view part that shows the selection of an editor view.
 */
public interface ViewHolder
{
	/**
	 * Shows the selection made in the given editor view.
	 */
	void setInputData(ViewBase el, Selection selection);
}
