/*
 * Provides one shared Command2 instance that reports it can neither execute nor undo.
 */
package esign;

public final class NoOpCommand extends Command2 {

	public static final NoOpCommand INSTANCE = new NoOpCommand();

	private NoOpCommand() {
		// private constructor for singleton
	}

	@Override
	public final boolean canExecute() {
		return false;
	}

	@Override
	public final boolean canUndo() {
		return false;
	}

}
