/*
 * Defines a component that is switched on and off through activate and deactivate, tied to a
 * Canvas2 through three view methods, and fed key, mouse, enter/exit and wheel events, each paired
 * with the canvas it came from. A ToolManager and a raw property Map are handed in by setters, and
 * the interface fixes no order for these calls.
 */
package esign;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Map;

public interface Component3 {
	public abstract void activate();
	public abstract void deactivate();

	public abstract void setView(Canvas2 canvas);
	public abstract void attachView(Canvas2 canvas);
	public abstract void changeView(Canvas2 canvas);

	public abstract void keyPressed(KeyEvent event, Canvas2 canvas);
	public abstract void keyReleased(KeyEvent event, Canvas2 canvas);
	public abstract void mousePressed2(MouseEvent event, Canvas2 canvas);
	public abstract void mouseReleased(MouseEvent event, Canvas2 canvas);
	public abstract void mouseClicked2(MouseEvent event, Canvas2 canvas);
	public abstract void mouseDragged2(MouseEvent event, Canvas2 canvas);
	public abstract void mouseMoved(MouseEvent event, Canvas2 canvas);

	public abstract void enterView(MouseEvent event, Canvas2 canvas);
	public abstract void exitView(MouseEvent event, Canvas2 canvas);
	public abstract void mouseUp(MouseEvent event, Canvas2 canvas);

	public abstract void mouseWheel(MouseWheelEvent mouseevent, Canvas2 canvas);

	public abstract void setToolManager(ToolManager toolmanager);

	public abstract void setProperties(Map map);

}
