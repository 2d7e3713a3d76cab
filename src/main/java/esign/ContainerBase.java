package esign;

/**
 * Base of the handle figures shown on a part.
 */
public abstract class ContainerBase extends TreeNode2
{
	/** The part the handle is shown on. */
	public EditPart editPart;

	/** Returns the figure of the part. */
	public final Figure getOwnerFigure()
	{
		return ((EditableNode)editPart).getRoot();
	}
}
