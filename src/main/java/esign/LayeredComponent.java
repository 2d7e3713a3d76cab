package esign;

/**
 * Base of the policies that show figures for their part in the layers of the part's viewer.
 */
public abstract class LayeredComponent extends BaseTool implements EditPolicy
{
	/** The part this policy works for: the parent of the tool. */
	public EditPart host;

	@Override
	public void setParent(EditPart parent)
	{
		super.setParent(parent);
		host = parent;
	}

	@Override
	public final boolean isHit(CommandEvent request)
	{
		return canHandle(request);
	}

	@Override
	public final Command2 getCursor(CommandEvent request)
	{
		return getCommand(request);
	}

	/** Returns true if the policy gives a command for the request; it gives none by default. */
	public boolean canHandle(CommandEvent request)
	{
		return false;
	}

	/** Returns the command for the request, or null. */
	public Command2 getCommand(CommandEvent request)
	{
		return null;
	}

	/** Shows that the host has the focus; nothing by default. */
	public void createAlignHandle()
	{
	}

	public void removeAlignHandle()
	{
	}

	/** Shows the feedback of the request; there is none by default. */
	public void showFeedback(CommandEvent request)
	{
	}

	public void eraseFeedback(CommandEvent request)
	{
	}

	/** Returns the figure of the host. */
	public final Figure getEditFigure()
	{
		return ((EditableNode)host).getRoot();
	}

	/** Adds the figure to the feedback layer. */
	public final void addFigure(Figure figure)
	{
		getLayer("Feedback Layer").addChild(figure);
	}

	public final void removeFigure(Figure figure)
	{
		getLayer("Feedback Layer").removeChild(figure);
	}

	/** Returns the layer of the host's viewer with the given name. */
	public final Figure getLayer(String name)
	{
		return ((ValueResolver)host.getRegistry().getResolvers().get(ValueResolver.LOCK)).resolve(name);
	}
}
