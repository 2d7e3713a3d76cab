package esign;

/**
 * A category whose name can be changed.
 */
public interface NamedCategory extends Category, NamedItem
{
}
