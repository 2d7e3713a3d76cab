/*
 * Drives selection on a canvas view: a press picks a handle under the pointer, or else the
 * selectable part there, selects that part and installs the matching figure as a sub tool. The sub
 * tool then receives forwarded mouse and key events until release, escape, enter or leave clears
 * it. The period and '>' keys move the mouse pointer through positions listed by the hovered
 * part's ListProvider, remembering the index and the last part through a weak reference. A
 * reusable hover command gets the pointer position in initCommand and goes to the current part on
 * commit or double click. Every sub tool swap goes through setSubTool.
 */
package esign;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.SwingUtilities;

public class SelectionTool extends AbstractTool {
	/**
	 * Position in the hovered part's item list used by keyboard cycling; reset to 0 whenever the
	 * hovered part differs from the last one.
	 */
	private int selectionIndex;

	public Refreshable2 subTool;

	private WrappedObject hoverCommand;

	/**
	 * Weak, so remembering the last cycled part does not keep it alive.
	 */
	private WeakReference<EditPart> lastTarget;

	/**
	 * Accepts period or '>' with no Alt or Ctrl, and only while hasState(49) holds;
	 * KeyEvent.VK_PERIOD has the same code as the '.' character.
	 */
	private boolean isNextKey(KeyEvent event) {
		if (event.getKeyChar() != KeyEvent.VK_PERIOD
				&& event.getKeyChar() != '>')
			return false;

		if (!hasState(49))
			return false;

		if ((event.getModifiersEx() & (InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) != 0)
			return false;

		return true;
	}

	public final void initHoverCommand() {
		WrappedObject hover = new WrappedObject();
		this.hoverCommand = hover;
		hover.type = "selection hover";
	}

	@Override
	public final CommandEvent createCommand() {
		SimpleNode command = new SimpleNode();
		command.type = getCommandName();
		return command;
	}

	@Override
	public final void deactivate() {
		setSubTool(null);
		super.deactivate();
	}

	public final void invokeHover() {
		if (currentPart == null)
			return;
 		
		CommandEvent command;
		if ((command = getHoverCommand()) == null)
			return;

		currentPart.invoke(command);
	}

	@Override
	public final String getCommandName() {
		return "selection";
	}

	/**
	 * Returns null once the referenced part has been collected or the reference has been enqueued.
	 */
	private EditPart getLastTarget() {
		if (lastTarget == null)
			return null;

		EditPart target;
		target = lastTarget.get();

		if (lastTarget.isEnqueued())
			return null;

		return target;
	}

	@Override
	public final ItemFilter createFilter() {
		return new ItemFilter() {
			@Override
			public final boolean accept(EditPart part) {
				return part.isSelectable();
			}
		};
	}

	public final CommandEvent getHoverCommand() {
		if (hoverCommand == null)
			initHoverCommand();
		return hoverCommand;
	}

	/**
	 * Only a move from state 1 to 2 starts a selection; in any other state the press is consumed
	 * after refreshing the pointer. A handle under the pointer takes priority over parts.
	 */
	@Override
	public boolean onAction(int modeToRetain) {
		if (!transitionState(1, 2)) {
			refreshPointer();
			return true;
		}

		refreshPointer();
		
		Canvas2 canvas = view;
		
		Position pointerPosition = getPointerPosition();

		if (subTool != null)
			subTool.deactivate();

		ItemHandle handle;
		if (canvas instanceof ValueProvider) {
			handle = ((ValueProvider) canvas).findHandle(pointerPosition);
			if (handle != null) {
				setSubTool(handle.getFigure());
				return true;
			}
		}

		initCommand();
		getCommand();
		locateTarget();
		
		EditPart target;
		if ((target = currentPart) != null) {
			getCommand();
			setSubTool(target.getFigure());
			select(target);
			return true;
		}

		return false;
	}

	@Override
	public boolean onActionRelease(int modeToRetain) {
		if (getModifierState().isAnyButtonDown())
			return false;

		getCommand();

		setSubTool(null);

		setState(1);
		resetPointer();

		return true;
	}

	/**
	 * While a sub tool is active, cancel is refused so that the sub tool stays in charge.
	 */
	@Override
	public final boolean cancel() {
		if (subTool == null)
			return super.cancel();
		return false;
	}

	@Override
	public boolean onLeave() {
		if (hasState(54)) {
			if (subTool != null)
				setSubTool(null);
			setState(1);
			return true;
		}

		return false;
	}

	public final boolean onDoubleClick() {
		setDragLocked(true);
		
		finishEdit();
		
		return true;
	}

	@Override
	public final boolean onCommit() {
		invokeHover();
		return true;
	}

	@Override
	public boolean handleKeyPress(KeyEvent keyEvent) {
		
		refreshPointer();

		// Arrow keys are consumed only when the tool can move from state 16 to 32.
		if (isArrowKey(keyEvent) && transitionState(16, 32)) 
			return true;

		if (isEscapeKey(keyEvent)) {

			if (subTool != null)
				setSubTool(null);
			// Nudges the mouse by 6,6 from the last position before returning to state 1;
			// forgetting the last target makes the next cycle start at index 0.
			if (hasState(112))
				moveMouseTo(getLastPosition().offset(6, 6));

			setState(1);
			setLastTarget(null);

			return true;
		}

		if (isNextKey(keyEvent)) {

			if (hasState(32) && subTool != null)
				subTool.refresh();

			if (hasState(48)) {
				setSubTool(null);
				this.view.flush();
			}

			if (!cycleSelection(keyEvent))
				setState(1);

			return true;
		}

		if (isEnterKey(keyEvent)) {

			if (subTool != null)
				subTool.refresh();
			setSubTool(null);
			setState(1);
			
			// Steps back one place so that the next period lands on the same item again: for
			// example, index 2 becomes 1, and a period then gives 2. The floor of -1 lets a later
			// increment reach 0.
			this.selectionIndex = Math.max(this.selectionIndex - 1, -1);
			moveMouseTo(getPointerPosition().offset(6, 6));
			
			return true;
		}

		// Other keys reach the view's key handler only while idle in state 1.
		if (hasState(1) && view.getKeyHandler() != null)
			return view.getKeyHandler().onKeyPressed(keyEvent);

		return false;
	}

	@Override
	public boolean handleKeyRelease(KeyEvent keyEvent) {
		boolean consumed = false;

		if (hasState(1)
				&& view.getKeyHandler() != null)
			consumed = view.getKeyHandler().onKeyReleased(
					keyEvent);

		return consumed;
	}

	@Override
	public final boolean onButtonRelease() {

		// Ends a handle drag started from state 16 by clearing the sub tool and returning to state
		// 1.
		if (transitionState(16, 1))
			setSubTool(null);

		if (hasState(1)) {
			initCommand();
			locateTarget();

			executeCurrentCommand();
			
			return true;
		}

		// State 64 is set by cycleSelection; releasing over a handle there enters state 16 and
		// hands control to the handle's figure.
		if (hasState(64) && view instanceof ValueProvider) {
			ValueProvider holder = (ValueProvider) view;
			ItemHandle handle;
			if ( (handle = holder.findHandle(getPointerPosition())) != null) {
				setState(16);
				setLastPosition(getPointerPosition());
	
				setSubTool(handle.getFigure());
				
				return true;
			}

			setState(1);
		}

		return false;
	}

	/**
	 * Returns false when the hovered part has depth 0 or offers no items; the caller then resets
	 * to state 1.
	 */
	private boolean cycleSelection(KeyEvent event) {

		EditPart holdingPart;
		ListProvider provider;
		if ((holdingPart = view.getHoveredPart()).getDepth() == 0)
			return false;

		view.focus(holdingPart);
		if ((provider = (ListProvider) holdingPart
				.getAdapter(ListProvider.class)) != null
				&& !provider.getItems().isEmpty()) {
			setState(64);

			List list = provider.getItems();
			final Position current;

			// The period moves forward and '>' moves back with wraparound: with 3 items, period
			// from 2 gives 0, and '>' from 0 gives (-1+3)%3 = 2.
			if (event.getKeyChar() == KeyEvent.VK_PERIOD)
				selectionIndex = (++selectionIndex % list.size());
			else
				selectionIndex = (--selectionIndex + list.size())
						% list.size();

			if (getLastTarget() != holdingPart) {
				selectionIndex = 0;
				setLastTarget(holdingPart);
			}

			current = (Position) list.get(selectionIndex);

			Point p;

			// Converts the screen pointer location into the view component's coordinates so it can
			// be compared with the item position.
			SwingUtilities.convertPointFromScreen(p = MouseInfo.getPointerInfo()
					.getLocation(), view.getComponent());
			if (new Position(p).equals(current)) {

				// With a single item already under the pointer, cycling has nowhere to go, so the
				// mouse is nudged by 6,6 and cycling reports failure.
				if (list.size() <= 1) {
					moveMouseTo(current.offset(6, 6));

					return false;
				}

				// the pointer already sits on this item, so step once more
				if (event.getKeyChar() == KeyEvent.VK_PERIOD)
					selectionIndex = (++selectionIndex % list.size());
				else
					selectionIndex = (--selectionIndex + list.size())
							% list.size();
			}

			moveMouseTo((Position) list.get(selectionIndex));

			return true;
		}

		return false;
	}

	@Override
	public final boolean onCancelled() {
		// Leaves any sub tool and returns to state 1 when hasState(118) holds, then still lets the
		// superclass handle cancellation.
		if (hasState(118)) {
			if (subTool != null)
				setSubTool(null);
			setState(1);
		}

		return super.onCancelled();
	}

	@Override
	public final void keyPressed(KeyEvent keyEvent, Canvas2 c) {
		if (subTool != null)
			subTool.keyPressed(keyEvent, c);
		super.keyPressed(keyEvent, c);
	}

	@Override
	public final void keyReleased(KeyEvent keyEvent, Canvas2 c) {
		if (subTool != null)
			subTool.keyReleased(keyEvent, c);
		super.keyReleased(keyEvent, c);
	}

	@Override
	public final void mousePressed2(MouseEvent x, Canvas2 c) {
		// Press and click go to the superclass before the sub tool; drag, move, release, up and
		// key events go to the sub tool first.
		super.mousePressed2(x, c);

		if (subTool != null)
			subTool.mousePressed2(x, c);
	}

	@Override
	public final void mouseClicked2(MouseEvent x, Canvas2 c) {
		super.mouseClicked2(x, c);

		if (subTool != null)
			subTool.mouseClicked2(x, c);
	}

	@Override
	public final void mouseDragged2(MouseEvent x, Canvas2 c) {
		if (subTool != null)
			subTool.mouseDragged2(x, c);
		super.mouseDragged2(x, c);
	}

	@Override
	public final void mouseMoved(MouseEvent x, Canvas2 c) {
		if (subTool != null)
			subTool.mouseMoved(x, c);

		super.mouseMoved(x, c);
	}

	@Override
	public final void mouseReleased(MouseEvent x, Canvas2 c) {
		if (subTool != null)
			subTool.mouseReleased(x, c);

		super.mouseReleased(x, c);
	}

	@Override
	public final void mouseUp(MouseEvent x, Canvas2 c) {
		if (subTool != null)
			subTool.mouseUp(x, c);
		super.mouseUp(x, c);
	}

	@Override
	public final void mouseWheel(MouseWheelEvent x, Canvas2 c) {
		// While a sub tool is active, wheel events go only to it and are consumed.
		if (subTool != null) {
			subTool.mouseWheel(x, c);
			x.consume();
		} else
			super.mouseWheel(x, c);
	}

	@Override
	public final void updateCursor() {
		if (subTool == null)
			super.updateCursor();
	}

	/**
	 * Reinstalling the same tool is ignored; otherwise the old tool is deactivated before the new
	 * one gets the tool manager, is activated and receives the view, and the cursor is updated.
	 */
	public final void setSubTool(Refreshable2 tool) {
		if (tool == this.subTool)
			return;

		if (this.subTool != null)
			this.subTool.deactivate();

		this.subTool = tool;

		if (tool != null) {
			tool.setToolManager(toolManager);
			tool.activate();
			tool.setView(view);
		}

		updateCursor();
	}

	private void setLastTarget(EditPart part) {
		if (part == null) {
			this.lastTarget = null;
			return;
		}

		this.lastTarget = new WeakReference<EditPart>(part);
	}

	public final void finishEdit() {
		if (currentPart == null)
			return;

		CommandEvent command;
		if ((command = getHoverCommand()) == null)
			return;

		currentPart.finish(command);
	}

	public final void syncHoverCommand() {
		((WrappedObject) getHoverCommand()).origin = getPointerPosition();
	}

	@Override
	public final void initCommand() {
		// The cast matches the SimpleNode type that createCommand builds.
		SimpleNode command = (SimpleNode) getCommand();

		getModifierState().getModifiers();

		command.type = getCommandName();
		command.origin = getPointerPosition();
		
		// Keeps the hover command's origin at the same pointer position as the main command.
		syncHoverCommand();
	}
}
