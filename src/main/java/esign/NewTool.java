package esign;

/**
 * Zooms in so that less of the viewport map is visible.
 */
public final class NewTool extends EditorAction
{
	public NewTool(Workbench w)
	{
		super("Zoom In", w);
		id = "org.eclipse.gef.zoom_in";
	}

	@Override
	public final void run()
	{
		parent.zoomIn();
	}

	@Override
	public final void updateState()
	{
		setEnabled(parent.canZoomIn());
	}
}
