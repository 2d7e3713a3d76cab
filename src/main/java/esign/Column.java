package esign;

import java.beans.PropertyEditor;

/**
 * Describes one property of a model object for the property sheet.
 */
public class Column
{
	public Object id;
	public String displayName;
	public String category;
	public String description;

	public Column(Object id, String displayName)
	{
		this.id = id;
		this.displayName = displayName;
	}

	public final Object getId()
	{
		return id;
	}

	public final String getDisplayName()
	{
		return displayName;
	}

	public final String getCategory()
	{
		return category;
	}

	public final String getDescription()
	{
		return description;
	}

	/** Returns the editor of the value, or null when the property is read-only. */
	public PropertyEditor createEditor()
	{
		return null;
	}
}
