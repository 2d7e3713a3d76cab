package esign;

/**
 * Command handler that creates a {@link ShapeDeleteCommand} for a
 * {@link DiagramShape} model.
 */
public final class ModelEditPolicyFactory extends ChildCommandHandler {

	@Override
	public final Command2 getCommand(SelectionContext rq) {
		Object parent = this.parent.getParent().getModel();
		Object model = this.parent.getModel();
		if (model instanceof DiagramShape) {
			return new ShapeDeleteCommand((ContainerNode) parent, (DiagramShape) model);
		} else {
			return super.getCommand(rq);
		}
	}
}
