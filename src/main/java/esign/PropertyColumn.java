package esign;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;

/**
 * A property whose value is edited as text.
 */
public class PropertyColumn extends Column
{
	public PropertyColumn(String id, String displayName)
	{
		super(id, displayName);
	}

	@Override
	public PropertyEditor createEditor()
	{
		return new PropertyEditorSupport();
	}
}
