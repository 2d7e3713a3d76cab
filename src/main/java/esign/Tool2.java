/*
 * Declares a subtype of Tool that adds no members of its own.
 */
package esign;

public interface Tool2 extends Tool {
}
