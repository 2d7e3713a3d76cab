package esign;

/**
 * an empty marker class
 */
public class EmptyMarker
{
}
