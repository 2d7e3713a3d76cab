/*
 * Registers a ComponentEditPolicy under the key "ComponentEditPolicy" after the inherited edit
 * policies.
 */
package esign;

public final class ComponentEditPart extends EditPartBase {
	
	public final void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy("ComponentEditPolicy", new ComponentEditPolicy());
	}
}
