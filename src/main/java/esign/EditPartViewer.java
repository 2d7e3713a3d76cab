package esign;

/**
 * The viewer that shows the edit parts of a model.
 */
public interface EditPartViewer
{
	/** Registers the part with the viewer. */
	void register(AbstractEditPart part);

	void unregister(AbstractEditPart part);
}
