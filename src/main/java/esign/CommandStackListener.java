package esign;

/**
 * Is told when a {@link CommandStack} has changed.
 */
public interface CommandStackListener
{
	void commandStackChanged();
}
