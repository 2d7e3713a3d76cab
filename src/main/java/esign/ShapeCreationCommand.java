/*
 * Places a shape at a source rectangle and adds it to a container as an undoable command; undo
 * removes it and redo adds it again.
 */
package esign;

public final class ShapeCreationCommand extends Command2
{
	private DiagramShape drawing;
	private final ContainerNode shapeList;
	private IntRect shapeSource;
	/**
	 * Passed to every add call, so redo reuses the same position.
	 */
	public int index=-1;

	public ShapeCreationCommand(DiagramShape shape,ContainerNode shapeList,IntRect source)
	{
		this.drawing=shape;
		this.shapeList=shapeList;
		this.shapeSource=source;
		this.label="shape creation";
	}

	@Override
	public final boolean canExecute()
	{
		if((drawing != null)&&(shapeList != null)&&(shapeSource != null))
			return true;
		return false;
	}

	@Override
	public final void execute()
	{
		drawing.setPosition(shapeSource.getLocation());
		Dimension2 size=shapeSource.getSize();
		// A zero or negative dimension keeps the shape's existing size.
		if((size.width > 0)&&(size.height > 0))
			drawing.setSize(size);
		this.redo();
	}

	@Override
	public final void redo()
	{
		shapeList.add(drawing,index);
	}

	@Override
	public final void undo()
	{
		shapeList.remove(drawing);
	}
}
