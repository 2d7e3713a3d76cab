/*
 * Declares an interface that adds no members to Labeled, so it serves only as a marker.
 */
package esign;

public interface Tagged extends Labeled {
}
