package esign;

/**
 * Base of the helpers that work on the viewport holding the figure of a part.
 */
public abstract class NodeHelper
{
	/** The part whose viewport is used. */
	public final EditableNode owner;

	public NodeHelper(EditableNode owner)
	{
		this.owner = owner;
	}

	/** Returns the innermost viewport holding the part's figure, or null. */
	public final Settings2 findViewport(EditableNode part)
	{
		Figure figure = part.getRoot();
		while (figure != null && !(figure instanceof Settings2))
			figure = figure.getParent();
		return (Settings2)figure;
	}
}
