package esign;

/**
 * Abstract value provider.
 */
public interface Provider2 {

	/**
	 * Provides the value.
	 */
	public ValueType get();
}
