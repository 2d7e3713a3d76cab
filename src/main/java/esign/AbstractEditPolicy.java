package esign;

/**
 * Base of the policies that give their host part (parent) the commands for the requests it gets.
 */
public abstract class AbstractEditPolicy extends BaseTool
{
	/** Returns the command for the request. */
	@Override
	public Command2 getCursor(CommandEvent request)
	{
		return dispatchLayout(request);
	}

	public Command2 dispatchLayout(CommandEvent request)
	{
		return createEditCommand(request);
	}

	/** Returns the command for the request, or null; there is none by default. */
	public Command2 createEditCommand(CommandEvent request)
	{
		return null;
	}

	/** Shows the feedback of the request on the host; there is none by default. */
	public void showTargetFeedback(CommandEvent request)
	{
	}

	public void eraseTargetFeedback(CommandEvent request)
	{
	}

	public final EditPart getEditPart()
	{
		return parent;
	}

	/** Adds the figure to the feedback layer of the host's canvas. */
	public final void addFeedback(Figure figure)
	{
		((ValueResolver) parent.getRegistry().getResolvers().get(ValueResolver.LOCK)).resolve("Feedback Layer").addFigure(figure);
	}

	public final void removeFeedback(Figure figure)
	{
		((ValueResolver) parent.getRegistry().getResolvers().get(ValueResolver.LOCK)).resolve("Feedback Layer").removeFigure(figure);
	}
}
