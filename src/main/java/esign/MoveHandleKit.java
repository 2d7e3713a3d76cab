package esign;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the handles of a part that can be moved but not resized: a handle over the part and one at each
 * corner, all dragging the part (direction bits 1 north, 4 south, 8 west, 16 east).
 */
public final class MoveHandleKit {

	public static void addHandles(EditableNode part, List handles) {
		addHandles(part, handles, createMoveTracker(part), CursorFactory.moveCursor);
	}

	/** Adds the handles with the given tracker (null: dragging them does nothing) and cursor. */
	public static void addHandles(EditableNode part, List handles, Refreshable2 tracker, Cursor cursor) {
		addMoveHandle(part, handles, tracker, cursor);
		int[] corners = { 9, 17, 12, 20 };
		for (int i = 0; i < corners.length; i++)
			handles.add(createHandle(part, corners[i], tracker, cursor));
	}

	/** Adds the outlined handle over the part. */
	public static void addMoveHandle(EditableNode part, List handles, Refreshable2 tracker, Cursor cursor) {
		final Figure root = part.getRoot();
		AbstractEditPart handle = createHandle(part, new Handler() {
			public void handle(Figure element) {
				element.setBounds(root.getBounds().copy().grow(1, 1));
			}

			public void beforeValidate(AbstractEditPart p) {
				handle(p);
			}
		}, tracker, cursor);
		handle.setBorder(new OutlinedBoxRenderer());
		handle.validate();
		handles.add(handle);
	}

	public static void addHandle(EditableNode part, List handles, int direction) {
		handles.add(createHandle(part, direction, createMoveTracker(part), CursorFactory.moveCursor));
	}

	/** Returns a black square handle at the side or corner of the part that the direction names. */
	public static AbstractEditPart createHandle(EditableNode part, int direction, Refreshable2 tracker, Cursor cursor) {
		AbstractEditPart handle = createHandle(part, new BoundSlot(part.getRoot(), direction), tracker, cursor);
		handle.setSize(new Dimension2(7, 7));
		handle.setOpaque(true);
		handle.setBackgroundColor(Colors.black);
		handle.validate();
		return handle;
	}

	private static AbstractEditPart createHandle(EditableNode part, Handler locator, final Refreshable2 tracker, Cursor cursor) {
		AbstractEditPart handle = new AbstractEditPart(part, locator) {
			@Override
			public Refreshable2 createFigure() {
				return tracker;
			}
		};
		handle.setCursor(cursor);
		return handle;
	}

	/** Returns a tracker that sends the part a "move" request by the distance dragged and executes its command. */
	public static Refreshable2 createMoveTracker(final EditPart part) {
		return new MoveTool() {
			@Override
			public String getCommandName() {
				return "move";
			}

			@Override
			public CommandEvent createState() {
				TransformableNode request = new TransformableNode();
				request.setItem(part);
				return request;
			}

			@Override
			public void setCommandType() {
				super.setCommandType();
				TransformableNode request = (TransformableNode) getState();
				request.offset = getDragDelta();
				request.worldTransform = getPointerPosition();
			}

			@Override
			public List collectLayers() {
				List parts = new ArrayList();
				parts.add(part);
				return parts;
			}

			@Override
			public Command2 getDefaultCommand() {
				return part.createChild(getState());
			}
		};
	}
}
