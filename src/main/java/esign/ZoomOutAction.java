package esign;

/**
 * Zooms out so that more of the viewport map is visible.
 */
public final class ZoomOutAction extends EditorAction {
	/**
	 * Creates a new ZoomOutAction using the provided resources.
	 * @param w The Workbench to provide access to the active Diagram.
	 */
	public ZoomOutAction(Workbench w) {
		super(ComponentRegistry.ZOOM_OUT_TEXT, w);	
		id = "org.eclipse.gef.zoom_out";
		setToolTipText(ComponentRegistry.ZOOM_OUT_TOOLTIP);
	} //... ZoomOutAction()
	
	/**
	 * Zooms out so that more of the viewport map is visible.
	 */
	@Override
	public final void run() {
		parent.zoomOut();
	} //... run()
	
	/**
	 * Enables or disables this action based on the active Diagram.
	 */
	@Override
	public final void updateState() {
		// enabled only while zooming out is possible
		setEnabled(parent.canZoomOut());
	} //... updateState()
} //... ZoomOutAction
