package esign;

import java.awt.Image;

/**
 * An entry of the tool palette: label, description, icon, type and visibility.
 */
public class Tool
{
	public String id;
	public String label;
	public String description;
	public Image image;
	/** The kind of entry, used by containers to accept or refuse it. */
	public Object type;
	public boolean visible = true;

	public Tool(String label, String description, Object type)
	{
		this.label = label;
		this.description = description;
		this.type = type;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}

	public final String getDescription()
	{
		return description;
	}
}
