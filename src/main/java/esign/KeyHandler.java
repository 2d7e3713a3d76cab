package esign;

import java.awt.event.KeyEvent;

/**
 * Handles the keys typed in a canvas; returns true if it used the key.
 */
public interface KeyHandler
{
	boolean onKeyPressed(KeyEvent event);

	boolean onKeyReleased(KeyEvent event);
}
