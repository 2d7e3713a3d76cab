/*
 * Removes a child shape from its container as an undoable command: execute records the child's
 * list index and position so that undo can put it back in the same slot.
 */
package esign;

public final class DetachChildCommand extends Command2
{
	public ContainerNode parent;
	public DiagramShape child;

	private int index;
	private Position savedState;
	
	public DetachChildCommand()
	{
		super("orphan child");
	}

	@Override
	public final void execute()
	{
		index = parent.children.indexOf(child);
		
		savedState = child.getPosition();
		
		parent.removeChild(child);
	}
	
	@Override
	public final void redo()
	{
		parent.removeChild(child);
	}
	
	@Override
	public final void undo()
	{
		this.child.setPosition(savedState);
		this.parent.insertChild(this.child, index);
	}
}
