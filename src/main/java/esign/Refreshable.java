package esign;

/**
 * Listener told when the extent of a container figure changed.
 */
public interface Refreshable {
	void refresh();
}
