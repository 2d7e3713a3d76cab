/*
 * Predicate that decides whether an EditPart is accepted.
 */
package esign;

public interface ItemFilter {
    boolean accept(EditPart editPart);
}
