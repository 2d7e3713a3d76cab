package esign;

import java.util.EventObject;

/**
 * An execute, undo or redo of a command on a {@link CommandStack}; the detail is one of
 * 1/2/4 (before execute/redo/undo) and 8/16/32 (after).
 */
public class CommandStackEvent extends EventObject
{
	public final Command2 command;
	public final int detail;

	public CommandStackEvent(CommandStack stack, Command2 command, int detail)
	{
		super(stack);
		this.command = command;
		this.detail = detail;
	}
}
