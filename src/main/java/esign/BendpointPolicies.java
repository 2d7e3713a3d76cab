package esign;

/**
 * Edit part that installs a bendpoint edit policy.
 */
public final class BendpointPolicies extends PolylineEditPart {

	@Override
	public final void createEditPolicies() {
		super.createEditPolicies();

		installEditPolicy("BendpointEditPolicy", new ShapeBendpointTool());
	}
}
