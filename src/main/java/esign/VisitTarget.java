package esign;

/**
 * An object that a visitor visits.
 */
public interface VisitTarget {
}
