package esign;

/**
 * Binds a selection source (the node) to an edit part (the target).
 */
public interface NodeBinding
{
	NodeBinding getSelf();

	void setNode(Identifiable n);

	Identifiable getNode();

	/** Creates the figure that shows the binding. */
	Figure createPaintState();

	/** Returns the command for the request. */
	Command2 resolveCursor(CommandEvent state);

	void dispose();

	void initialize();

	void setTarget(EditPart newTarget);

	EditPart getTarget();
}
