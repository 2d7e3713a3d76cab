package esign;

/**
 * Base of the edit parts that install their policies when they are added to the viewer.
 */
public class EditPartBase extends Component2 {

	/** Installs the policies of this part. */
	public void createEditPolicies() {
	}

	@Override
	public void onInit() {
		createEditPolicies();
	}

	public final void installEditPolicy(String key, BaseTool policy) {
		setPropertyValue(key, policy);
	}
}
