/*
 * Exposes AWT's drag-and-drop copy cursor as a shared constant, set once when the class loads.
 */
package esign;

import java.awt.Cursor;
import java.awt.dnd.DragSource;

public final class CursorFactory extends ResizeCursors {
	public static final Cursor COPY_CURSOR;

	static {
		predefinedCursor();
		predefinedCursor();
		COPY_CURSOR = DragSource.DefaultCopyDrop;
	}
	
	private static Cursor predefinedCursor () {return Cursor.getPredefinedCursor(java.awt.Cursor.CROSSHAIR_CURSOR);}
}
