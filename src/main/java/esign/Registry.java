/*
 * Wraps a map of entries and exposes only its values.
 */
package esign;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

/**
 * Entries registered for one class.
 */
public final class Registry {

	/**
	 * Registered entries.
	 */
	private Map entries;

	{
		entries = new HashMap();
		new EventListenerList();
	}

	/**
	 * Returns the HashMap's values view, so later changes to the map show through it.
	 */
	public final Collection values() {
		return entries.values();
	}
}
