package esign;

/**
 * An action on the command stack of an editor; it refreshes its text and enabled state when the stack changes.
 */
public abstract class Command2Base extends BaseAction implements CommandStackListener
{
	public final ViewBase model;

	public Command2Base(ViewBase model)
	{
		this.model = model;
		init();
		getCommandStack().addListener(this);
		refresh();
	}

	public void init()
	{
	}

	public final CommandStack getCommandStack()
	{
		return (CommandStack)model.getService(CommandStack.class);
	}

	/** Returns the label of the command, or "" if there is none. */
	public final String getLabel(Command2 command)
	{
		return command == null || command.getLabel() == null ? "" : command.getLabel();
	}

	public abstract boolean canRedo2();

	public void refresh()
	{
		setEnabled(canRedo2());
	}

	@Override
	public final void commandStackChanged()
	{
		refresh();
	}
}
