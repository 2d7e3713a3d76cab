package esign;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the zoom of a scaling figure, steps it through the zoom levels and updates the actions that follow it.
 */
public class Workbench
{
	/** Zoom contributions: fit all, fit width, fit height. */
	public static final String PRIMARY_ACTION = "Page";
	public static final String SECONDARY_ACTION = "Width";
	public static final String TERTIARY_ACTION = "Height";

	private static final double[] LEVELS = { 0.25, 0.5, 0.75, 1.0, 1.5, 2.0, 3.0, 4.0 };

	private final Scalable pane;
	private final List items = new ArrayList();
	private double zoom = 1.0;

	public Workbench(Scalable pane)
	{
		this.pane = pane;
	}

	public final void registerAction(EditorAction action)
	{
		items.add(action);
	}

	public final boolean canZoomIn()
	{
		return zoom < LEVELS[LEVELS.length - 1];
	}

	public final boolean canZoomOut()
	{
		return zoom > LEVELS[0];
	}

	public final void zoomIn()
	{
		for (int i = 0; i < LEVELS.length; i++)
			if (LEVELS[i] > zoom) {
				setZoom(LEVELS[i]);
				return;
			}
	}

	public final void zoomOut()
	{
		for (int i = LEVELS.length - 1; i >= 0; i--)
			if (LEVELS[i] < zoom) {
				setZoom(LEVELS[i]);
				return;
			}
	}

	private void setZoom(double zoom)
	{
		this.zoom = zoom;
		pane.setScale(zoom);
		for (int i = 0; i < items.size(); i++)
			((WorkbenchItem)items.get(i)).updateState();
	}
}
