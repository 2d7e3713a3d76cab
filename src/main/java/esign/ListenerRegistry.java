/*
 * Keeps one Registry per class, created on first lookup.
 */
package esign;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registry of entries per class.
 */
public final class ListenerRegistry {

	/**
	 * Map of registries.
	 */
	private Map registry = new HashMap();

	/**
	 * Synchronized because entriesFor may insert into the unsynchronized HashMap; an unseen class
	 * gets a new, empty registry.
	 */
	public final synchronized Iterator iteratorFor(Class subject) {
		return entriesFor(subject).values().iterator();
	}

	private Registry entriesFor(Class subjectType) {
		Registry subjectRegistry;
		if ((subjectRegistry = (Registry) registry.get(subjectType)) == null) {
			subjectRegistry = new Registry();
			registry.put(subjectType, subjectRegistry);
		}
		return subjectRegistry;
	}
}
