/*
 * Resolves an id to a Figure; LOCK is an implicitly static shared object.
 */
package esign;

public interface ValueResolver {
	final Object LOCK = new Object();

	Figure resolve(Object id);
}
