package esign;

/**
 * Base of the handle figures shown on a part.
 */
public abstract class ContainerBase extends TreeNode2
{
	/** The part the handle is shown on. */
	public EditPart editPart;
	/** Gives the point the handle is centred on, or null. */
	public PointLocator bendpointHandle;

	/** Centres the handle on the point of its locator. */
	public void validate()
	{
		if (bendpointHandle != null)
		{
			Position p = bendpointHandle.getReferencePoint();
			Dimension2 size = getBounds().getSize();
			setBounds(new IntRect(p.x - size.width / 2, p.y - size.height / 2, size.width, size.height));
		}
		super.validate();
	}

	/** Returns the figure of the part. */
	public final Figure getOwnerFigure()
	{
		return ((EditableNode)editPart).getRoot();
	}
}
