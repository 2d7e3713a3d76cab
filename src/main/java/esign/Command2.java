/*
 * Base undoable command: execute does nothing by default, redo runs execute again, and both
 * capability checks answer true.
 */
package esign;

public abstract class Command2 {
	public String label;

	public Command2() {
	}
	
	public Command2(String label) {
		this.label = label;
	}
	
	public boolean canExecute () {
		return true;
	}
	
	public boolean canUndo () {
		return true;
	}
	
	/**
	 * A null argument returns this unchanged; otherwise both go into a composite whose own chain
	 * appends, so a.chain(b).chain(c) yields one flat composite.
	 */
	public Command2 chain (Command2 c) {
		if (c == null) return this;
		CompositeCommand cmd = new CompositeCommand() {
			public final Command2 chain (Command2 c) {
				this.add(c);
				return this;
			}
		};
		cmd.add(this);
		cmd.add(c);
		return cmd;
	}

	public void dispose () {}

	public void execute () {}

	public String getLabel () {
		return label;
	}
	
	public void redo () {
		execute();
	}
	
	public void undo () {}
}
