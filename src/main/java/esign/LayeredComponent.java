package esign;

/**
 * Base of the policies that show figures for their part in the layers of the part's viewer.
 */
public abstract class LayeredComponent implements EditPolicy
{
	/** The part this policy works for. */
	public EditPart host;

	/** Called when the policy starts working for its host. */
	public void activate()
	{
	}

	/** Called when the policy stops working for its host. */
	public void deactivate()
	{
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
