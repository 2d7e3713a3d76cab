package esign;

import java.beans.PropertyEditor;

import com.belretra.util.Utilities;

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

	/** Returns true if the other column describes the same property (same id, name and category). */
	public final boolean isEquivalent(Column other)
	{
		return Utilities.equals(id, other.id) && Utilities.equals(displayName, other.displayName)
				&& Utilities.equals(category, other.category);
	}

	/** Returns the editor of the value, or null when the property is read-only. */
	public PropertyEditor createEditor()
	{
		return null;
	}
}
