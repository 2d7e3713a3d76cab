package esign;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the shape model: a node with an ordered list of child shapes,
 * property values for the property sheet and property change listeners.
 */
public abstract class ContainerNode
{
	private static final Column[] NO_PROPERTIES = new Column[0];

	/** The child shapes. */
	public List children = new ArrayList();

	private transient PropertyChangeSupport listeners;

	public final void addPropertyChangeListener(PropertyChangeListener l)
	{
		if (listeners == null) listeners = new PropertyChangeSupport(this);
		listeners.addPropertyChangeListener(l);
	}

	public final void removePropertyChangeListener(PropertyChangeListener l)
	{
		if (listeners != null) listeners.removePropertyChangeListener(l);
	}

	public final void firePropertyChange(String name, Object oldValue, Object newValue)
	{
		if (listeners != null) listeners.firePropertyChange(name, oldValue, newValue);
	}

	/** Inserts a child at the index; -1 appends it. */
	public final void insertChild(DiagramShape child, int index)
	{
		if (index < 0) children.add(child);
		else children.add(index, child);
		firePropertyChange("ChildAdded", null, child);
	}

	public final void addChild(DiagramShape child)
	{
		insertChild(child, -1);
	}

	public final void add(DiagramShape child, int index)
	{
		insertChild(child, index);
	}

	/** Removes the child; returns whether it was there. */
	public final boolean removeChild(DiagramShape child)
	{
		boolean removed = children.remove(child);
		if (removed) firePropertyChange("ChildRemoved", null, child);
		return removed;
	}

	public final void remove(DiagramShape child)
	{
		removeChild(child);
	}

	public Column[] getPropertyDescriptors()
	{
		return NO_PROPERTIES;
	}

	public Object getPropertyValue(Object name)
	{
		return null;
	}

	public void setPropertyValue(Object name, Object value)
	{
	}

	/** Copies deep copies of the children into the given node. */
	public void copyTo(ContainerNode dest)
	{
		dest.children = new ArrayList();
		for (Object child : children)
		{
			try
			{
				ContainerNode copy = (ContainerNode)child.getClass().getDeclaredConstructor().newInstance();
				((ContainerNode)child).copyTo(copy);
				dest.children.add(copy);
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
