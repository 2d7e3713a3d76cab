package esign;

/**
 * Something that offers other views of itself, and is told when it is attached and disposed.
 */
public interface Adaptable
{
	/** Returns this as the given type, or null. */
	Object getAdapter(Class adapter);

	void onAttach();

	void onDispose();
}
