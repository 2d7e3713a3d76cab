/*
 * Maps command events to commands. "orphan" asks the inherited parent's own parent to create a
 * child from a request that carries the parent. "delete" goes to the overridable getCommand, which
 * returns null by default, as unknown types do.
 */
package esign;

public abstract class ChildCommandHandler extends BaseTool {

	public Command2 getCommand (SelectionContext sctx) {
		return null;
	}

	public final Command2 getCommand (CommandEvent event) {
		Command2 cmd = null;
		if ("orphan".equals(event.type)) cmd = orphanChildren();
		else if ("delete".equals(event.type)) cmd = deleteChild((SelectionContext) event);
		return cmd;
	}

	public final Command2 deleteChild (SelectionContext event) {
		return getCommand(event);
	}

	public final Command2 orphanChildren () {
		SelectionContext event;
		event = new SelectionContext("orphan children");
		event.setItem(parent);
		return parent.getParent().createChild(event);
	}
}
