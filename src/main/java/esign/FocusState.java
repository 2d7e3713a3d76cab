package esign;

/**
 * Keeps the figure that last had the keyboard focus.
 */
public final class FocusState {
	public Figure focus;

	/** The figure to focus when none had the focus: the current one, else the root. */
	public Figure defaultFocus(Figure root, Figure current) {
		return current != null ? current : root;
	}
}
