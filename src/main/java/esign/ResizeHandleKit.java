package esign;

import java.util.List;

/**
 * Creates the handles of a part that can be resized: a handle over the part that moves it and one at each side
 * and corner that resizes it in that direction (bits 1 north, 4 south, 8 west, 16 east).
 */
public final class ResizeHandleKit {

	public static void addHandles(EditableNode part, List handles) {
		addBaseHandles(part, handles);
		int[] directions = { 1, 17, 16, 20, 4, 12, 8, 9 };
		for (int i = 0; i < directions.length; i++)
			addHandle(part, handles, directions[i]);
	}

	/** Adds the handle over the part that moves it. */
	public static void addBaseHandles(EditableNode part, List handles) {
		MoveHandleKit.addMoveHandle(part, handles, MoveHandleKit.createMoveTracker(part), CursorFactory.moveCursor);
	}

	public static void addHandle(EditableNode part, List handles, int direction) {
		handles.add(MoveHandleKit.createHandle(part, direction, new ResizeTool(part, direction),
				CursorFactory.cursorFor(direction, part.getRoot().getOrientation())));
	}
}
