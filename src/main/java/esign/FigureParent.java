package esign;

/**
 * A container figure whose extent follows its children; it tells its listeners when the extent changes.
 */
public interface FigureParent extends Figure {
	void addListener(Refreshable listener);

	void removeListener(Refreshable listener);

	void notifyListeners();

	/** Returns the extent covering the children. */
	default IntRect getLayoutBounds() {
		return getBounds();
	}

	/** Sets the bounds of this figure and of its container children. */
	default void setLayoutBounds(IntRect bounds) {
		setBounds(bounds);
	}
}
