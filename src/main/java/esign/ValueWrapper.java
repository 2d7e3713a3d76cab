package esign;

/**
 * An object that hands out an adapter of a given type, e.g. the {@link ValueSource} of its properties.
 */
public interface ValueWrapper
{
	/** Returns the adapter of the given type, or null. */
	Object adaptTo(Class type);
}
