/*
 * Replaces the point at index in a polygon with newValue as an undoable step, and keeps the
 * previous point so undo can write it back.
 */
package esign;

public final class ReplaceItemCommand extends Command2
{
	public PolygonBase target;
	public int index;
	public Position oldValue, newValue;


	@Override
	public final void execute()
	{
		oldValue = target.points.pointAt(index);
		target.setPoint(index, newValue);
		
		super.execute();
	}

	@Override
	public final void redo()
	{
		execute();
	}
	@Override
	public final void undo()
	{
		super.undo();
		target.setPoint(index, oldValue);
	}

}
