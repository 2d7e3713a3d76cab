package esign;

import java.util.EventListener;

/**
 * Base interface for event listeners.
 */
public interface Listener extends EventListener
{
	/** Called when the state of the source changed. */
	void stateChanged();
}
