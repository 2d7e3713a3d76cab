package esign;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A tool which is used to perform actions with the mouse and keyboard on a view.
 */

public abstract class AbstractTool
	extends FlagSet
	implements Component3 {

	//
	// Constants
	//

	/** The name of a special property state to determine if the tool should be "unloaded" afterwards. */
	public final static Object UNLOAD_KEY = "unloadWhenFinished";

	public final static int FLAG_EXTRA = 512;

	//
	// Member Variables
	//
	public ToolManager toolManager;
	public Command2 command;

	public Canvas2 view;

    private CommandStackListener callback;

	private Cursor defaultCursor;
	private Cursor cursor;

	public int state;
	private ModifierState modifierState;
	private long pressTime;
	public int stepCount;

	private List cachedLayers;

	private	int lastX;
	private	int lastY;

	//
	// Constructors
	//

	public AbstractTool() {
		setFlag(4, true);

		// cancel the tool whenever the command stack changes
		callback = new CommandStackListener() {
			@Override
			public final void commandStackChanged() {
				AbstractTool.this.cancel();
			}
		};
	}

	//
	// Static method
	//

	/** Returns true if this is the escape key. */
	public static boolean isEscapeKey(KeyEvent e) {
		if (e.getKeyChar() == 27) {
			return true;
		}
		return false;

	} // isEscapeKey(KeyEvent):boolean

	/** Returns true if this is an arrow key and the state supports it. */
	public final boolean isArrowKey(KeyEvent e) {

		// valid
		int keyCode = e.getKeyCode();
		if (!hasState(49) || (keyCode != 38 && keyCode != 39 &&
							  keyCode != 40 && keyCode != 37)) {
			return false;
		}

		// of course
		return true;

	} // isArrowKey(KeyEvent):boolean

	/** Returns true if this is the enter key and the state supports it. */
	public final boolean isEnterKey(KeyEvent e) {

		// enter key
		if (!hasState(32) || e.getKeyChar() != '\n') {
			return false;
		}

		// of course
		return true;

	} // isEnterKey(KeyEvent):boolean

	//
	// Public Methods
	//

	// compute steps

	/** Updates the step count from the time a key has been held down. */
	public final void updateHoldTime() {

		// first
		if (pressTime == -1) {
			pressTime = new Date().getTime();
			stepCount = 1;
			return;
		}

		// steps
		stepCount = 4;
		long holdTime = new Date().getTime() - pressTime;
		if (holdTime > 1000) {
			stepCount = Math.min(16, (int)(holdTime / 150));
		}

	} // updateHoldTime()

	/** */
	public final void resetHoldTime() {
		pressTime = -1;
	} // resetHoldTime()

	@Override
	public void activate() {
		resetDragState();
		pressTime = -1;
		getModifierState().modifiersPending = true;
		setState(1);
		setFlag(8, true);
		toolManager.commandStack.addListener(callback);
	} // activate()

	//
	// Convenience Methods
	//

	/** Adds the given figure to the feedback layer. */
	public final void addFeedback(Figure shape) {

		// resolver
		ValueResolver lockTool;
		if ((lockTool = (ValueResolver)view.getResolvers().
		     get(ValueResolver.LOCK)) == null) {
			return;
		}

		// add
		lockTool.resolve("Feedback Layer").addFigure(shape);

	} // addFeedback(Figure)

	//
	// Component3 Methods
	//

	/** Sets the unload flag or the bean property with the given name. */
	public void setProperty(Object property, Object value) {

		// tool unload "hack"
		if (UNLOAD_KEY.equals(property)) {
			if (value instanceof Boolean) {
				setAltHeld(((Boolean)value).booleanValue());
			}
			return;
		}
		if (!(property instanceof String)) {
			return;
		}

		// attempt to set bean property
		try {

			// find
			BeanInfo info = Introspector.getBeanInfo(getClass(),Introspector.IGNORE_ALL_BEANINFO);
			PropertyDescriptor[] descriptor = info.getPropertyDescriptors();
			PropertyDescriptor property2 = null;
			for (int i = 0; i < descriptor.length; i++) {
				if (descriptor[i].getName().equals(property)) {
					property2 = descriptor[i];
					break;
				}
			}

			// set
			if (property2 != null) {
				Method setMethod = property2.getWriteMethod();
				setMethod.invoke(this, new Object[]{value});
			}

		}

		catch (IntrospectionException e) {
			// too bad
		}
		catch (IllegalAccessException e) {
			// too bad
		}
		catch (InvocationTargetException e) {
			// too bad
		}
		catch (SecurityException e) {
			// too bad
		}

	} // setProperty(Object,Object)

	/** Returns the cursor to show for the current state of this tool. */
	public Cursor getCurrentCursor() {
		if (hasState(1073741824)) {
			return null;
		}
		Command2 command;
		if ((command = this.command) != null && command.canExecute()) {
			return getDefaultCursor();
		}
		return getCursor();
	} // getCurrentCursor():Cursor

	public void refresh() {
	} // refresh()

	/** Returns a new list of the layers of the current view. */
	public List collectLayers() {
		return new ArrayList<>(view.getLayers());
	} // collectLayers():List

	@Override
	public void deactivate() {
		setFlag(8, false);
		changeView((Canvas2) null);
		setCommand((Command2) null);
		setState(1073741824);
		cachedLayers = null;
		modifierState = null;
		toolManager.commandStack.removeListener(callback);
	} // deactivate()

	/** Executes the command without triggering this tool's command stack listener. */
	public final void executeCommand(Command2 command) {
		toolManager.commandStack.removeListener(callback);
		try {
			toolManager.commandStack.execute(command);
		} finally {
			toolManager.commandStack.addListener(callback);
		}
	} // executeCommand(Command2)

	/** Executes the command if possible and clears it. */
	public final void executeCurrentCommand() {
		Command2 command;
		if ((command = this.command) != null && command.canExecute()) {
			executeCommand(command);
		}
		setCommand((Command2) null);
	} // executeCurrentCommand()

	public Command2 getDefaultCommand() {
		return NoOpCommand.INSTANCE;
	} // getDefaultCommand():Command2

	//
	// AbstractTool methods
	//

	/** Subclasses should override this to map gestures to commands. */
    public abstract String getCommandName();

	/** Returns the modifier state, creating it on first use. */
	public final ModifierState getModifierState() {
		if (modifierState == null) {
			modifierState = new ModifierState();
		}
		return modifierState;
	} // getModifierState():ModifierState

	public Cursor getDefaultCursor() {
		return defaultCursor;
	} // getDefaultCursor():Cursor

	/** Returns the tool cursor if set, else the default cursor. */
	public final Cursor getCursor() {
		if (cursor != null) {
			return cursor;
		}
		return getDefaultCursor();
	} // getCursor():Cursor

	/** Returns the distance between the pointer and the last pressed position. */
	public final Position getDragDelta() {
		return getPointerPosition().subtract(getLastPosition());
	} // getDragDelta():Delta

	public final Position getPointerPosition() {
		return new Position(getModifierState().position);
	} // getPointerPosition():Position

	/** Returns the layers of the view, collecting them on first use. */
	public final List getCachedLayers() {
		if (cachedLayers == null) {
			cachedLayers = collectLayers();
		}
		return cachedLayers;
	} // getCachedLayers():List

	/** Returns the position of the last mouse press. */
	public final Position getLastPosition() {
		return new Position(lastX, lastY);
	} // getLastPosition():Position

	/** Returns true if the view's component is laid out right to left. */
	public final boolean isRightToLeft() {
		if (!view.getComponent().getComponentOrientation().isLeftToRight()) {
			return true;
		}
		return false;
	} // isRightToLeft():boolean

	public final boolean isDragLocked() {
		return hasFlag(2);
	} // isDragLocked():boolean

	public final boolean isCommitState() {
		return hasState(36);
	} // isCommitState():boolean

	/** Returns true if the mouse buttons of the event match the recorded ones. */
	private boolean sameModifiers(MouseEvent e) {
		ModifierState modifiers;
		if ((modifiers = getModifierState()).isButtonDown(1) == ((e.getModifiersEx() & 0x400) != 0)
				&& modifiers.isButtonDown(2) == ((e.getModifiersEx() & 0x800) != 0)
				&& modifiers.isButtonDown(3) == ((e.getModifiersEx() & 0x1000) != 0)) {
			return true;
		}
		return false;
	} // sameModifiers(MouseEvent):boolean

	/** Returns true if any of the given state bits is set. */
	public final boolean hasState(int mask) {
		if ((state & mask) != 0) {
			return true;
		}
		return false;
	} // hasState(int):boolean

	/** Returns true if this tool handles events of the given view. */
	public boolean acceptsView(Canvas2 tc) {
		return true;
	} // acceptsView(Canvas2):boolean

	//
	// Event Handling
	//

	/** Called with the button of a forwarded mouse event. */
    public boolean onMouseButton(int button) {
        return false;
    }

	/** Called when the mouse is dragged over the view. */
	public boolean onDrag() {
		return false;
	} // onDrag()

	/** Called when a drag ends or continues past the threshold. */
	public boolean onDragEnd() {
		return false;
	} // onDragEnd()

	/** Called when the mouse first moves past the drag threshold. */
	public boolean onDragStart() {
		return false;
	} // onDragStart()

	/** Unloads the tool if pending, else restarts it. */
	public void confirm() {

		// unload
		if (isUnloadPending()) {
			toolManager.resetTool();
			return;
		}

		// of course there is more
		restart();

	} // confirm()

	/** Called when a view is attached to this tool. */
	public boolean onCommit() {
		return false;
	} // onCommit()

	/** Called when the mouse is moved over the view. */
	public boolean onButtonRelease() {
		return false;
	} // onButtonRelease()

	/** Called when the tool is canceled. */
	public boolean onCancelled() {
		return false;
	} // onCancelled()

	/** */
	public boolean onExit() {
		return false;
	} // onExit()

	/** Called when the mouse leaves the view. */
	public boolean onLeave() {
		return false;
	} // onLeave()

	/** Resets the tool on the escape key. */
	public boolean handleKeyPress(KeyEvent e) {

		if (isEscapeKey(e)) {
			toolManager.resetTool();
			return true;
		}
		return false;

	} // handleKeyPress(KeyEvent)

	/** Called when a key is released. */
	public boolean handleKeyRelease(KeyEvent e) {
		return false;
	} // handleKeyRelease(KeyEvent)

	public final boolean isActive() {
		return hasFlag(8);
	} // isActive():boolean

	//
	// Events
	//

	/** Records the key event and hands it to handleKeyPress. */
	@Override
	public void keyPressed(KeyEvent e, Canvas2 tc) {

        if (!acceptsView(tc)) {
            return;
        }
        changeView(tc);

		getModifierState().lastEvent = e;

		// hand off
		handleKeyPress(e);

	} // keyPressed(KeyEvent,Canvas2)

	/** Records the key event and hands it to handleKeyRelease. */
	@Override
	public void keyReleased(KeyEvent e, Canvas2 tc) {

        if (!acceptsView(tc)) {
            return;
        }
        changeView(tc);

		getModifierState().lastEvent = e;

		// hand off
		handleKeyRelease(e);

	} // keyReleased(KeyEvent,Canvas2)

	/** Records the mouse event and hands its button to onMouseButton. */
	@Override
	public void mouseClicked2(MouseEvent e, Canvas2 tc) {

        if (!acceptsView(tc)) {
            return;
        }
        changeView(tc);

		// hand off
		getModifierState().updateFromMouse(e);
		onMouseButton(e.getButton());

	} // mouseClicked2(MouseEvent,Canvas2)

	/** Records the pressed button and position and hands off to onAction. */
	@Override
	public void mousePressed2(MouseEvent e, Canvas2 tc) {

        if (!acceptsView(tc)) {
            return;
        }
        changeView(tc);

		// hand off
		getModifierState().updateFromMouse(e);
		getModifierState().setModifierFlag(e.getButton(), true);
		lastX = e.getX();
		lastY = e.getY();
		onAction(e.getButton());

	} // mousePressed2(MouseEvent,Canvas2)

	/** Handles drags, starting a drag once the threshold is passed. */
	@Override
	public void mouseDragged2(MouseEvent e, Canvas2 tc) {

        if (!acceptsView(tc)) {
            return;
        }
        changeView(tc);

		// start
		boolean dragging = checkDragThreshold();

		// hand off
		getModifierState().updateFromMouse(e);
		onDrag();

		// started?
		if (checkDragThreshold()) {
			if (!dragging) {
				onDragStart();
			}
			onDragEnd();
		}

	} // mouseDragged2(MouseEvent,Canvas2)

	/** Records the mouse event and hands off to onButtonRelease. */
	@Override
	public void mouseMoved(MouseEvent e, Canvas2 tc) {

        if (!acceptsView(tc)) {
            return;
        }
        changeView(tc);

		// hand off
		getModifierState().updateFromMouse(e);
		onButtonRelease();

	} // mouseMoved(MouseEvent,Canvas2)

	/** Releases every button that was down when the modifiers changed. */
	@Override
	public void mouseReleased(MouseEvent e, Canvas2 tc) {

        // accept?
        if (!acceptsView(tc)) {
            return;
        }
        changeView(tc);

		// hand off
		if (!sameModifiers(e)) {
			boolean down1 = getModifierState().isButtonDown(1);
			boolean down2 = getModifierState().isButtonDown(2);
			boolean down3 = getModifierState().isButtonDown(3);
			boolean down4 = getModifierState().isButtonDown(4);
			boolean down5 = getModifierState().isButtonDown(5);
			getModifierState().modifiersPending = true;
			getModifierState().updateFromMouse(e);
			if (down1) { onActionRelease(1); }
			if (down2) { onActionRelease(2); }
			if (down3) { onActionRelease(3); }
			if (down4) { onActionRelease(4); }
			if (down5) { onActionRelease(5); }

			// a release handler may have replaced this tool
			if (toolManager.currentTool != this) {
				return;
			}

            changeView(tc);
		}
		else {
			getModifierState().updateFromMouse(e);
		}

		if (!hasState(32)) {
			onExit();
			return;
		}

		// hand off
		onDragEnd();

	} // mouseReleased(MouseEvent,Canvas2)

	/** Records the released button and hands off to onActionRelease. */
	@Override
	public void mouseUp(MouseEvent e, Canvas2 tc) {

        if (!acceptsView(tc)) {
            return;
        }
        changeView(tc);

		// hand off
		getModifierState().updateFromMouse(e);
		getModifierState().setModifierFlag(e.getButton(), false);
		onActionRelease(e.getButton());

	} // mouseUp(MouseEvent,Canvas2)

	/** The mouse wheel. */
	@Override
	public void mouseWheel(MouseWheelEvent e, Canvas2 tc) {

        // valid?
        if (hasState(1)) {
            dispatchWheel(e, tc);
        }

	} // mouseWheel(MouseWheelEvent,Canvas2)

	/** Returns true once the pointer has moved more than 5 pixels from the last press. */
	public final boolean checkDragThreshold() {
		if (hasFlag(1)) {
			return true;
		}
		Position last = getLastPosition();
		Position pointer = getPointerPosition();
		if (Math.abs(last.x - pointer.x) <= 5 && Math.abs(last.y - pointer.y) <= 5) {
			return false;
		}
		setFlag(1, true);
		return true;
	} // checkDragThreshold():boolean

	/** Hands the wheel event to the handler the view registers for its modifiers. */
	public static void dispatchWheel(MouseWheelEvent e, Canvas2 tc) {
		WheelHandler handler;
		if ((handler = (WheelHandler) tc.getProperty(WheelHandlerKeys.getKey(e.getModifiersEx()))) != null) {
			handler.handleWheel(e, tc);
		}
	} // dispatchWheel(MouseWheelEvent,Canvas2)

	/** Moves the mouse pointer to the given view position. */
	public final void moveMouseTo(Position position) {
		if (view == null) {
			return;
		}
		Component component = view.getComponent();
		Point point = new Point(position.x, position.y);
		SwingUtilities.convertPointToScreen(point, component);
		try {
			new Robot().mouseMove(point.x, point.y);
		} catch (AWTException e) {
			// ignored
		}
	} // moveMouseTo(Position)

	/** Deactivates and reactivates the tool, keeping a focused view. */
	public final void restart() {
		Canvas2 view = this.view;
		deactivate();
		activate();
		Component component;
		if (view != null && (component = view.getComponent()) != null && component.isFocusOwner()) {
			changeView(view);
		}
	} // restart()

	public void updateCursor() {
		if (isActive()) {
			setCursor(getCurrentCursor());
		}
	} // updateCursor()

	/** Removes the given figure from the feedback layer. */
	public final void removeFeedback(Figure shape) {
		ValueResolver lockTool;
		if ((lockTool = (ValueResolver)view.getResolvers().
		     get(ValueResolver.LOCK)) == null) {
			return;
		}
		lockTool.resolve("Feedback Layer").removeFigure(shape);
	} // removeFeedback(Figure)

	public void resetDragState() {
		setFlag(1, false);
		setFlag(2, false);
	} // resetDragState()

	public final void setCommand(Command2 command) {
		this.command = command;
		updateCursor();
	} // setCommand(Command2)

	public final void setCursor(Cursor cursor) {
		if (view != null) {
			view.setCursor(cursor);
		}
	} // setCursor(Cursor)

	/** Sets the default cursor for this tool. */
	public final void setDefaultCursor(Cursor defaultCursor) {
		if (this.defaultCursor == defaultCursor) {
			return;
		}
		this.defaultCursor = defaultCursor;
		updateCursor();
	} // setDefaultCursor(Cursor)

	public final void setToolCursor(Cursor cursor) {
		if (this.cursor == cursor) {
			return;
		}
		this.cursor = cursor;
		updateCursor();
	} // setToolCursor(Cursor)

	@Override
	public final void setToolManager(ToolManager toolManager) {
		this.toolManager = toolManager;
	} // setToolManager(ToolManager)

	public final void setDragLocked(boolean locked) {
		setFlag(2, locked);
	} // setDragLocked(boolean)

	@Override
	public final void setProperties(Map map) {
		if (map == null) {
			return;
		}
		for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
			setProperty(entry.getKey(), entry.getValue());
		}
	} // setProperties(Map)

	public final void setLastPosition(Position position) {
		lastX = position.x;
		lastY = position.y;
	} // setLastPosition(Position)

	public void setState(int state) {
		this.state = state;
	} // setState(int)

	public final void setAltHeld(boolean held) {
		setFlag(4, held);
	} // setAltHeld(boolean)

	/** Makes the given view the current view and updates the pointer position. */
	@Override
	public void changeView(Canvas2 tc) {
		if (tc == this.view) {
			return;
		}
		setCursor(null);
		this.view = tc;
		if (this.view != null) {
			Point location = MouseInfo.getPointerInfo().getLocation();
			SwingUtilities.convertPointFromScreen(location, this.view.getComponent());
			getModifierState().setPosition(location.x, location.y);
		}
		updateCursor();
	} // changeView(Canvas2)

	/** Sets the new state if any of the given state bits is set. */
	public final boolean transitionState(int mask, int newState) {
		if ((state & mask) != 0) {
			setState(newState);
			return true;
		}
		return false;
	} // transitionState(int,int):boolean

	public final boolean isUnloadPending() {
		return hasFlag(4);
	} // isUnloadPending():boolean

    public boolean onAction(int button) {
        return false;
    }

    public boolean onActionRelease(int button) {
        return false;
    }

	//
	// Target
	//

	/** The part under the pointer: the target of the request. */
	public EditPart currentPart;
	private CommandEvent request;
	private boolean targetLocked;

	/** Creates the request that this tool sends to its target. */
	public CommandEvent createCommand() {
		return new CommandEvent(getCommandName());
	}

	/** Returns the request, creating it on first use. */
	public final CommandEvent getCommand() {
		if (request == null) {
			request = createCommand();
		}
		return request;
	}

	/** Returns the filter of the parts that may become the target, or null for all. */
	public ItemFilter createFilter() {
		return null;
	}

	/** Updates the request from the pointer. */
	public void initCommand() {
		getCommand().location = getPointerPosition();
	}

	/** Makes the part under the pointer the target, unless the target is held. */
	public final void locateTarget() {
		if (!targetLocked && view != null) {
			currentPart = view.collectMatching(getPointerPosition(), Collections.EMPTY_LIST, createFilter());
		}
	}

	/** Holds the part as target until resetPointer(). */
	public final void select(EditPart part) {
		currentPart = part;
		targetLocked = true;
	}

	public final void resetPointer() {
		targetLocked = false;
	}

	/** Ends a hover. */
	public final void refreshPointer() {
		setDragLocked(false);
	}

    /** Cancels the tool if it is not in state 1. */
    public boolean cancel() {
        if (!hasState(1)) {
            setState(8);
            onCancelled();
            return true;
        }
        return false;
    }

	/** Changes the currently active view to be the view specified. */
	@Override
	public final void setView(Canvas2 tc) {

		// set
		changeView(tc);

	} // setView(Canvas2)

	/** Changes the currently active view to be the view specified, calling commit. */
	@Override
	public final void attachView(Canvas2 tc) {

		// set
		changeView(tc);

		// commit
		onCommit();

	} // attachView(Canvas2)

	// mouse events

	/** Leaves the previous view and changes to the entered one. */
	@Override
	public final void enterView(MouseEvent e, Canvas2 tc) {

        // valid?
        if (!acceptsView(tc)) {
            return;
        }

		// update
		getModifierState().updateFromMouse(e);

		if (view != null && view != tc) {
			onLeave();
		}

		// hand off
		changeView(tc);

	} // enterView(MouseEvent,Canvas2)

	/** Leaves the current view if it is the exited one. */
	@Override
	public final void exitView(MouseEvent e, Canvas2 tc) {

		// eval
		if (tc == view) {

			// update
			getModifierState().updateFromMouse(e);

			// hand off
			onLeave();
	        changeView(null);

		}

	} // exitView(MouseEvent,Canvas2)

	/** The mouse buttons, modifiers and pointer position of the last event. */
	public static class ModifierState extends FlagSet {
		public InputEvent lastEvent = new MouseEvent(new JLabel(), 0, 0L, 0, 0, 0, 0, false);
		public Position position = new Position();
		public boolean modifiersPending;

		public final int getModifiers() {
			return lastEvent.getModifiersEx();
		}

		public final boolean isAltDown() {
			return lastEvent.isAltDown();
		}

		/** Returns true if any of the buttons 1 to 5 is down. */
		public final boolean isAnyButtonDown() {
			return hasFlag(62);
		}

		public final boolean isControlDown() {
			return lastEvent.isControlDown();
		}

		public final boolean hasModifier(int mask) {
			if ((getModifiers() & mask) != 0) {
				return true;
			}
			return false;
		}

		public final boolean isButtonDown(int button) {
			return hasFlag(1 << button);
		}

		public final boolean isShiftDown() {
			return lastEvent.isShiftDown();
		}

		/** Records the event and, if pending, the state of the first three buttons. */
		public final void updateFromMouse(MouseEvent e) {
			setPosition(e.getX(), e.getY());
			this.lastEvent = e;
			if (modifiersPending) {
				setModifierFlag(1, (e.getModifiersEx() & 0x400) != 0);
				setModifierFlag(2, (e.getModifiersEx() & 0x800) != 0);
				setModifierFlag(3, (e.getModifiersEx() & 0x1000) != 0);
				modifiersPending = false;
			}
		}

		public final void setModifierFlag(int button, boolean down) {
			setFlag(1 << button, down);
		}

		public final void setPosition(int x, int y) {
			position.setLocation(x, y);
		}
	} // class ModifierState

} // class AbstractTool
