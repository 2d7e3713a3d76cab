package esign;

/**
 * An action of the editor: an entry with a text, a tooltip and an enabled state that runs when chosen.
 */
public abstract class BaseAction extends Tool
{
	public boolean enabled = true;

	public BaseAction()
	{
		super(null, null, null);
	}

	public final void setText(String text)
	{
		setLabel(text);
	}

	public final void setToolTipText(String text)
	{
		description = text;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public abstract void run();
}
