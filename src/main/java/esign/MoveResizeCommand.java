/*
 * Applies the size and position of a target rectangle to one shape as an undoable step, and
 * remembers the shape's earlier bounds so undo can restore them.
 */
package esign;

/**
 * Moves and/or resizes the specified object node to the specifed bounds.
 */
public final class MoveResizeCommand extends Command2
{
	private final DiagramShape target;
	private Object gestureType;
	private final IntRect targetBounds;
	
	private IntRect previousBounds;
	
	public MoveResizeCommand(DiagramShape target, TransformableNode gestureType, IntRect targetBounds)
	{
		if(target == null || targetBounds == null) throw new IllegalArgumentException();

		this.target = target;
		// Only the gesture node's type is kept, and a null gesture leaves it null, which
		// canExecute accepts.
		this.gestureType = gestureType != null ? gestureType.type : null;
		this.targetBounds = new IntRect(targetBounds);

		label = "move / resize";
	}

	@Override
	public final boolean canExecute()
	{
		// Allowed with no gesture, or with one of the four move and resize gesture types; any
		// other type is refused.
		if(gestureType == null)
		{
			return true;
		}
		else if("move".equals(gestureType) || "move children".equals(gestureType) || "resize".equals(gestureType) || "resize children".equals(gestureType))
			return true;
		else
		{
			return false;
		}
	}
	
	@Override
	public final void execute()
	{
		// Captured here rather than in redo, so repeated redo calls keep the bounds from before
		// the first execute for undo.
		previousBounds = new IntRect(target.getPosition(), target.getSize());
		redo();
	}

	@Override
	public final void redo()
	{
		target.setSize(targetBounds.getSize());
		target.setPosition(targetBounds.getPosition());
	}
	
	@Override
	public final void undo()
	{
		target.setSize(previousBounds.getSize());
		target.setPosition(previousBounds.getPosition());
	}
}
