package esign;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * A palette entry that holds other entries.
 */
public class Drawer extends Tool
{
	public List children = new ArrayList();

	public Drawer(String label, String description, Image icon, Object type)
	{
		super(label, description, type);
		image = icon;
	}

	/** Adds the entry if this container accepts its type. */
	public final void add(Tool entry)
	{
		if (!acceptsChild(entry.type))
			throw new IllegalArgumentException("entry of type " + entry.type + " not accepted");
		children.add(entry);
	}

	public boolean acceptsChild(Object type)
	{
		return true;
	}

	public boolean containsReference(Object reference)
	{
		return true;
	}
}
