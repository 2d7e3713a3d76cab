package esign;

/**
 * Command handler that creates a {@link ShapeDeleteCommand} for a
 * {@link DiagramShape} model.
 */
public final class ModelEditPolicyFactory extends ChildCommandHandler {

	@Override
	public final Command2 buildCommand(SelectionContext rq) {
		Object parent = host.getParent().getModel();
		Object model = host.getModel();
		if (model instanceof DiagramShape) {
			return new ShapeDeleteCommand((ContainerNode) parent, (DiagramShape) model);
		} else {
			return super.buildCommand(rq);
		}
	}
}
