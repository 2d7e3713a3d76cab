package esign;

import java.awt.event.MouseWheelEvent;

/**
 * Handles the mouse wheel on a view; a view registers one per modifier state under {@link WheelHandlerKeys#getKey(int)}.
 */
public interface WheelHandler
{
	/**
	 * Called for each wheel event on the given view.
	 */
	void handleWheel(MouseWheelEvent e, Canvas2 view);
}
