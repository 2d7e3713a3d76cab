package esign;

/**
 * Edit part that installs a bendpoint edit policy.
 */
public final class BendpointPolicies extends PolylineEditPart {

	@Override
	public final void installPolicies() {
		super.installPolicies();

		installEditPolicy("BendpointEditPolicy", new BendpointEditPolicy());
	}
}
