package esign;

/**
 * An action that follows the zoom of a {@link Workbench}.
 */
public interface WorkbenchItem
{
	/** Called when the zoom changed. */
	void updateState();
}
