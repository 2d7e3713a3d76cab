package esign;

/**
 * The base interface of edit parts.
 */
public interface BasicPart
{
}
