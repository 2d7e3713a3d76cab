package esign;

/**
 * The value that a holder part holds.
 */
public interface HeldValue {
}
