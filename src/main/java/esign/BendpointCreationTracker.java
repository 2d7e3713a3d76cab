package esign;

import java.util.ArrayList;
import java.util.List;

/**
 * Drags a bendpoint of a connection: sends the connection's part a bendpoint request of the
 * type ("create bendpoint", "move bendpoint") at the pointer and executes the command it gives.
 */
public final class BendpointCreationTracker extends MoveTool
{
	public Object type;
	private final EditPart part;
	private final int index;

	public BendpointCreationTracker(EditPart part, int index)
	{
		this.part = part;
		this.index = index;
	}

	@Override
	public String getCommandName()
	{
		return type.toString();
	}

	@Override
	public CommandEvent createState()
	{
		BendpointRequest request = new BendpointRequest();
		request.index = index;
		request.connection = (EditableNode) part;
		return request;
	}

	@Override
	public void setCommandType()
	{
		super.setCommandType();
		getState().location = getPointerPosition();
	}

	@Override
	public List collectLayers()
	{
		List parts = new ArrayList();
		parts.add(part);
		return parts;
	}

	@Override
	public Command2 getDefaultCommand()
	{
		return part.createChild(getState());
	}
}
