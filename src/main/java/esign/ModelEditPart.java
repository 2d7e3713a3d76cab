package esign;

/**
 * The part of a model shape.
 */
public class ModelEditPart extends Component2 {

	public ModelEditPart(DiagramShape shape) {
		setModel(shape);
	}

	/** Installs the policies of this part. */
	public void createEditPolicies() {
	}

	@Override
	public final void onInit() {
		createEditPolicies();
	}

	public final void installEditPolicy(String key, BaseTool policy) {
		setPropertyValue(key, policy);
	}
}
