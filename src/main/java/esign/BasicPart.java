package esign;

/**
 * The base interface of edit parts.
 */
public interface BasicPart
{
	/** Returns the adapter of the given type, or null. */
	Object getAdapter(Class adapter);
}
