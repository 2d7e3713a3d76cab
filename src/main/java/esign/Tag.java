/*
 * Declares an empty interface that serves only as a type marker.
 */
package esign;

public interface Tag {
}
