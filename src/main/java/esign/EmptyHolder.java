/*
 * Declares a final class with no members, state or behavior.
 */
package esign;

public final class EmptyHolder {
}
