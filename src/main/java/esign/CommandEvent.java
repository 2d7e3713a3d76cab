package esign;

import java.util.ArrayList;
import java.util.List;

/**
 * A request sent to edit parts and policies: its type ("move", "resize", "create child" ...),
 * its target, the pointer location, the parts concerned and the effect.
 */
public class CommandEvent
{
	public Object type;
	public Object target;
	public Position location;
	public List children;
	public Object effect;

	public CommandEvent()
	{
	}

	public CommandEvent(Object type)
	{
		this.type = type;
	}

	public final Object getTarget()
	{
		return target;
	}

	public final List getChildren()
	{
		if (children == null)
			children = new ArrayList();
		return children;
	}

	public final Object getEffect()
	{
		return effect;
	}
}
