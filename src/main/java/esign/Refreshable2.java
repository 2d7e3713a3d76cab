package esign;

/**
 * An abstract interface for all components that hold information which needs to get updated from their context in an explicit way.
 */
public abstract interface Refreshable2 extends Component3
{
	/**
	 * Refresh the contents of the component.
	 */
	public abstract void refresh();
}
