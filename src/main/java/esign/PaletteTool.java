package esign;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

/**
 * A palette entry that makes a tool: its class and the properties given to each new instance.
 */
public class PaletteTool extends Tool
{
	/** The type of tool entries. */
	public static final Object toolTitle = "ToolEntry";

	public Image largeImage;
	public Class toolClass;
	private final Map properties = new HashMap();

	public PaletteTool(String label, String description, Image small, Image large, Class toolClass)
	{
		super(label, description, toolTitle);
		image = small;
		largeImage = large;
		this.toolClass = toolClass;
	}

	/** Sets the class of the tools this entry makes. */
	public final void addSettingType(Class toolClass)
	{
		this.toolClass = toolClass;
	}

	public final void setProperty(Object key, Object value)
	{
		properties.put(key, value);
	}

	/** Creates a new tool of the tool class with this entry's properties. */
	public Component3 createInstance()
	{
		try
		{
			Component3 tool = (Component3)toolClass.getDeclaredConstructor().newInstance();
			tool.setProperties(properties);
			return tool;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("cannot create tool " + toolClass, e);
		}
	}
}
