package esign;

public final class IndexedInsertCommand extends IndexedCommand {

	@Override
	public final void execute() {
		target.insertAt(index, element);
		super.execute();
	}

	@Override
	public final void undo() {
		super.undo();
		target.removeAt(index);
	}
}
