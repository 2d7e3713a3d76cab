package esign;

import java.util.EventListener;

/**
 * Base interface for event listeners.
 */
public interface Listener extends EventListener
{
}
