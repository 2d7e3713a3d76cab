package esign;

/**
 * The viewer that shows the edit parts of a model.
 */
public interface EditPartViewer
{
}
