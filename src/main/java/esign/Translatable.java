package esign;

/**
 * A value that figures translate between their own and their parent's coordinates (IntRect, Rectangle2).
 */
public interface Translatable
{
}
