package esign;

import java.util.ArrayList;
import java.util.List;

/**
 * A command made of other commands: executes and redoes them in order, undoes them in reverse order.
 */
public class CompositeCommand extends Command2
{
	public List commands = new ArrayList();

	public CompositeCommand()
	{
	}

	public CompositeCommand(String label)
	{
		super(label);
	}

	public void add(Command2 command)
	{
		if (command != null) commands.add(command);
	}

	/** Returns the only command if there is just one, else this. */
	public final Command2 unwrap()
	{
		return commands.size() == 1 ? (Command2)commands.get(0) : this;
	}

	@Override
	public boolean canExecute()
	{
		for (int i = 0; i < commands.size(); i++)
			if (!((Command2)commands.get(i)).canExecute()) return false;
		return true;
	}

	@Override
	public boolean canUndo()
	{
		for (int i = 0; i < commands.size(); i++)
			if (!((Command2)commands.get(i)).canUndo()) return false;
		return true;
	}

	@Override
	public void execute()
	{
		for (int i = 0; i < commands.size(); i++)
			((Command2)commands.get(i)).execute();
	}

	@Override
	public void redo()
	{
		for (int i = 0; i < commands.size(); i++)
			((Command2)commands.get(i)).redo();
	}

	@Override
	public void undo()
	{
		for (int i = commands.size() - 1; i >= 0; i--)
			((Command2)commands.get(i)).undo();
	}

	@Override
	public void dispose()
	{
		for (int i = 0; i < commands.size(); i++)
			((Command2)commands.get(i)).dispose();
	}
}
