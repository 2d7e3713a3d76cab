/*
 * Moves a shape to a new index within its container's children as an undoable command. execute
 * records the shape's old index, which undo uses to put it back, so undo must follow execute.
 */
package esign;

public final class ReorderPartCommand extends Command2
{
	private int oldIndex, newIndex;
	private DiagramShape part;
	private ContainerNode parent;
	
	public ReorderPartCommand(DiagramShape parPart, ContainerNode parNewParent, int parNewIndex)
	{
		super("reorder part");
		
		this.part = parPart;
		this.parent = parNewParent;
		this.newIndex = parNewIndex;
	}
	
	@Override
	public final void execute()
	{
		oldIndex = parent.children.indexOf(part);
		this.parent.removeChild(this.part);
		this.parent.insertChild(this.part, newIndex);			
	}
	
	@Override
	public final void undo()
	{
		this.parent.removeChild(this.part);
		this.parent.insertChild(this.part, oldIndex);			
	}
	
}
