package esign;

/**
 * Told when a connection starts or stops using it.
 */
public interface Handler2
{
	void connectionAdded(Connection2 connection);

	void connectionRemoved(Connection2 connection);
}
