package esign;

import java.util.List;

/**
 * An action on the parts selected in the viewer of an editor; it runs its command on the editor's command stack.
 */
public abstract class ActionBase2 extends BaseAction
{
	public final ViewBase model;
	/** Whether the enabled state is worked out only when it is asked for. */
	public boolean lazyEnablement = true;

	public ActionBase2(ViewBase model)
	{
		this.model = model;
		init();
	}

	public void init()
	{
	}

	public abstract boolean canRun();

	public final List getSelectedObjects()
	{
		return model.valueProvider.getSelectedObjects();
	}

	public final void execute(Command2 command)
	{
		if (command != null && command.canExecute())
			((CommandStack)model.getService(CommandStack.class)).execute(command);
	}
}
