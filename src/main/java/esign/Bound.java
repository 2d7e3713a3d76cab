package esign;

/**
 * A bound of a {@link BoundsNode} in a bounds hierarchy.
 */
public final class Bound {
}
