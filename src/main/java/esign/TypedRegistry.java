/*
 * Wraps a private ListenerRegistry and exposes only its per-type iteration.
 */
package esign;

import java.util.Iterator;

public final class TypedRegistry {

    private ListenerRegistry registry = new ListenerRegistry();

    public final Iterator classIterator(Class type)
    {
        return registry.iteratorFor(type);
    }
}
