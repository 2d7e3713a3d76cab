/*
 * Inserts element at index into model.points; undo removes it after the base undo and reapplies
 * the list.
 */
package esign;

public final class IndexedInsertCommand extends IndexedCommand {

	@Override
	public final void execute() {
		model.points.insertPoint(element, index);
		super.execute();
	}

	@Override
	public final void undo() {
		super.undo();
		model.points.removePoint(index);
		model.setPoints(model.points);
	}
}
