package esign;

/**
 * The default style of a shape element.
 */
public final class ShapeDefaults
{
}
