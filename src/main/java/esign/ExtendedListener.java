/*
 * Interface that extends TypedNamed and adds no members of its own.
 */
package esign;

public interface ExtendedListener extends TypedNamed {
}
