package esign;

import java.awt.event.KeyEvent;

/**
 * The key handler of a scene's viewer: the keys go to the bindings shared by the editor.
 */
public class SceneHandler extends SegmentTree
{
	/** The shared bindings, or null. */
	public SegmentTree parent;

	@Override
	public final boolean onKeyPressed(KeyEvent event)
	{
		return super.onKeyPressed(event) || (parent != null && parent.onKeyPressed(event));
	}
}
