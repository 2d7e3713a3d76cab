package esign;

/**
 * Is told before and after each execute, undo and redo of a {@link CommandStack}.
 */
public interface CommandStackEventListener
{
	void stackChanged(CommandStackEvent event);
}
