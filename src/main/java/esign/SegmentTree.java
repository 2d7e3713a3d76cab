package esign;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * The key bindings shared by the viewers of an editor: runs the action bound to a pressed key.
 */
public class SegmentTree implements KeyHandler
{
	/** The actions by KeyStroke. */
	public final Map actions = new HashMap();

	@Override
	public boolean onKeyPressed(KeyEvent event)
	{
		BaseAction action = (BaseAction)actions.get(KeyStroke.getKeyStrokeForEvent(event));
		if (action == null || !action.enabled)
			return false;
		action.run();
		return true;
	}

	@Override
	public boolean onKeyReleased(KeyEvent event)
	{
		return false;
	}
}
