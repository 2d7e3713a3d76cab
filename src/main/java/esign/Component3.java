package esign;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Map;

public interface Component3 {
	public abstract void activate();
	public abstract void deactivate();

	public abstract void onAttach(Canvas2 canvas);
	public abstract void onDetach(Canvas2 canvas);

	public abstract void keyPressed(KeyEvent event, Canvas2 canvas);
	public abstract void keyReleased(KeyEvent event, Canvas2 canvas);
	public abstract void mousePressed(MouseEvent event, Canvas2 canvas);
	public abstract void mouseReleased(MouseEvent event, Canvas2 canvas);
	public abstract void mouseClicked(MouseEvent event, Canvas2 canvas);
	public abstract void mouseDragged(MouseEvent event, Canvas2 canvas);
	public abstract void mouseMoved(MouseEvent event, Canvas2 canvas);

	public abstract void mouseEntered(MouseEvent event, Canvas2 canvas);
	public abstract void mouseExited(MouseEvent event, Canvas2 canvas);
	public abstract void mouseHovered(MouseEvent event, Canvas2 canvas);

	public abstract void mouseWheelMoved(MouseWheelEvent mouseevent, Canvas2 canvas);

	public abstract void setActiveTool(ToolManager toolmanager);

	public abstract void attach(Canvas2 canvas);

	public abstract void setProperties(Map map);

}
