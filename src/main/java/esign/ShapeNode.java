/*
 * Listener that also gets and sets a BoundaryHolder appearance and a PanelMarker geometry.
 */
package esign;

public interface ShapeNode extends ExtendedListener {
	void setAppearance(BoundaryHolder appearance);
	void setGeometry(PanelMarker geometry);
	BoundaryHolder getAppearance();
	PanelMarker getGeometry();
}
