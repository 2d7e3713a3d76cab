package esign;

/**
 * The canvas that shows and edits the parts of a model.
 */
public interface Canvas2
{
}
