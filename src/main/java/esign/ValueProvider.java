package esign;

import java.awt.Component;
import java.util.List;

/**
 * Provides the handles shown on the parts of a canvas.
 */
public interface ValueProvider extends Canvas2
{
	/** Shows the canvas in the component. */
	void setComponent(Component component);

	/** Sets the root part; its zoom becomes the viewer's Workbench property. */
	void addController(ActionController root);

	void addHandler(SceneHandler handler);

	/** Passes the keys the viewer's own handler does not use to the bindings. */
	void applyBindings(SegmentTree bindings);

	/**
	 * The list is raw, so callers cast its elements themselves.
	 */
	List getSelectedObjects();

	/** Returns the handle at the position, or null. */
	ItemHandle findHandle(Position position);
}
