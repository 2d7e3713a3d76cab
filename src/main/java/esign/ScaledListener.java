/*
 * Interface that extends Provider2 and adds no members of its own.
 */
package esign;

public interface ScaledListener extends Provider2 {
}
