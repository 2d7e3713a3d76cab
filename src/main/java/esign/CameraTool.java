/*
 * Turns mouse input on editable canvases into camera moves in the editor: left drag pans, right
 * drag turns the view or rolls it with shift held, and middle drag zooms. Each handler first
 * passes the event to the inherited tool, then ignores read-only views. Pressing starts editor
 * dragging and records the point that drags are measured from. Releasing ends dragging, and a
 * release at the last recorded position is handled as a click.
 */
package esign;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public final class CameraTool extends AbstractTool {
	public Editor editor;

	public int lastX;
	
	public int lastY;
	
	private static int MODE_NONE = 0;
	
	private static int MODE_HORIZONTAL = 1;
	
	private static int MODE_VERTICAL = 2;
	
	public int dragMode;

	public CameraTool (Editor editor) {
		this.editor = editor;
	}

	public final String getCommandName () {
		return "CameraTool";
	}
	
	public final boolean acceptsView (Canvas2 view) {
		if (view instanceof ReadOnlyView) return false;
		return super.acceptsView(view);
	}
	
	public final void mousePressed2(MouseEvent event, Canvas2 view) {
		super.mousePressed2(event, view);
		if (!acceptsView(view)) return;
		mousePressed(event);
	}
	
	public final void mouseUp(MouseEvent event, Canvas2 view) {
		super.mouseUp(event, view);
		if (!acceptsView(view)) return;
		endCameraDrag();
		if (getLastPosition().x == event.getX() && getLastPosition().y == event.getY())
			mouseClicked(event);
	}
	
	public final void mouseDragged2 (MouseEvent event, Canvas2 view) {
		super.mouseDragged2(event, view);
		if (!acceptsView(view)) return;
		mouseDragged(event);
	}
	
	/**
	 * A click picks only when an axis toggle is on and a preview image exists; y is flipped to
	 * count from the image bottom, and clicks past the image's width or height are ignored.
	 */
	private void mouseClicked (MouseEvent e) {
		boolean xtoggle = editor.xToggle.isSelected();
		boolean ytoggle = editor.yToggle.isSelected();
		if (xtoggle || ytoggle) {
			if (editor.preview.image != null) {
				BufferedImage image = editor.preview.image;
				int x = e.getX();
				int y = e.getY();
				if (x < image.getWidth() && y < image.getHeight()) {
					y = image.getHeight() - e.getY();
					editor.pickPixel(x, y, xtoggle, ytoggle);
				}
			}
		}
	}

	private void mousePressed (MouseEvent event) {
		editor.setDragging(true);
		lastX = event.getX();
		lastY = event.getY();
		dragMode = MODE_NONE;
	}

	private void endCameraDrag () {
		editor.setDragging(false);
	}

	private void mouseDragged(MouseEvent event) {
		int mouseX = event.getX();
		int mouseY = event.getY();
		float dX = mouseX - lastX;
		float dY = mouseY - lastY;
		lastX = mouseX;
		lastY = mouseY;
		int modmask = event.getModifiersEx();
		// while ctrl is held, the drag is locked to the axis it started along
		if ((modmask & MouseEvent.CTRL_DOWN_MASK) != 0) {
			if (dragMode == MODE_NONE) {
				if (Math.abs(dX) > Math.abs(dY))
					dragMode = MODE_HORIZONTAL;
				else dragMode = MODE_VERTICAL;
			}
			if (dragMode == MODE_HORIZONTAL) dY = 0;
			else dX = 0;
		} else dragMode = MODE_NONE;
		// Deltas are scaled per button: a 30 pixel left drag pans by 0.06, and a 50 pixel
		// horizontal right drag changes yaw by -0.5.
		if ((modmask & MouseEvent.BUTTON1_DOWN_MASK) != 0)
			editor.moveView(dX / 500, -dY / 500);
		else if ((modmask & MouseEvent.BUTTON3_DOWN_MASK) != 0) {
			float yaw = -dX / 100.0f;
			float pitch = -dY / 100.0f;
			if ((modmask & MouseEvent.SHIFT_DOWN_MASK) != 0)
				editor.moveView(0, 0, -pitch);
			else {
				editor.moveView(pitch, yaw, 0);
			}
		} else if ((modmask & MouseEvent.BUTTON2_DOWN_MASK) != 0)
			editor.zoom(-dY / 100.0f);
	}
}
