package esign;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Tool Manager. Keeps the current tool, falls back to a default tool and dispatches view events to the current tool.
 */

public class ToolManager {

	/** the default tool when there is no palette or palette item. */
	private Component3 defaultTool;

	//
	// Member variables
	//

	public CommandStack commandStack;

	public ToolRegistry activeTool;
	private PaletteRoot paletteRoot;
	public Component3 currentTool;
	private List views;

	private Listener	toolListener;

	//
	// Constructors
	//

	/**
	 */
	public ToolManager() {

		this.views = new ArrayList();
        this.commandStack = new CommandStack();
        this.toolListener = new Listener() {

        public final void stateChanged() {

            ToolManager.restoreDefault(ToolManager.this);

        } // stateChanged():void

        };

		// default tool
		resetTool();

	} // <init>()

	//
	// Service methods
	//

	/** Adds a view. */
	public final void addView(Canvas2 tc) {

		// add attachment
		tc.attachToolManager(this);

		// hang on
		if (!views.contains(tc)) {
			views.add(tc);
		}

	} // addView(Canvas2)

	/** Passes the view that gained focus to the current tool. */
    public final void focusGained(FocusEvent e, Canvas2 tc) {

        // change
        if (currentTool != null) {
            currentTool.setView(tc);
        }

    } // focusGained(FocusEvent,Canvas2)

    /** Attaches the view that lost focus to the current tool. */
    public final void focusLost(FocusEvent e, Canvas2 tc) {

        // change
        if (currentTool != null) {
            currentTool.attachView(tc);
        }

    } // focusLost(FocusEvent,Canvas2)


	/** Returns the default tool, creating it on first use. */
	public final Component3 getDefaultTool() {
		if (defaultTool == null) {
			defaultTool = new SelectionTool();
		}
		return defaultTool;

	} // getDefaultTool():Component3

	/** Restores a tool made from the palette. */
	private void restoreTool() {

		// item
		PaletteTool item = activeTool.selectedItem;
		if (item != null) {
			setTool(item.createInstance());
			return;
		}

		// single tool
		setTool(getDefaultTool());

	} // restoreTool()

	// Component3

	/** Dispatches keyPressed events to current activated tool. */
	public final void keyPressed(KeyEvent e, Canvas2 tc) {

			if (currentTool != null) {
				currentTool.keyPressed(e, tc);
			}
	} // keyPressed(KeyEvent,Canvas2)

	/** Dispatches keyReleased events to current activated tool. */
	public final void keyReleased(KeyEvent e, Canvas2 tc) {

			if (currentTool != null) {
				currentTool.keyReleased(e, tc);
			}

	} // keyReleased(KeyEvent,Canvas2)

	/** Clears the current tool and re-activates the palette or default tool. */
	public final void resetTool() {

		// now
		setTool(null);

		// reset
		if (paletteRoot != null && activeTool != null) {
			if (paletteRoot.paletteStack != null) {
				activeTool.setSelectedItem(paletteRoot.paletteStack);
				return;
			}
			activeTool.setSelectedItem(null);
		}

		// stay
		setTool(getDefaultTool());

	} // resetTool()

	/** Routes events to the current tool from the outside world. */
	public final void mouseClicked2(MouseEvent e, Canvas2 tc) {

			if (currentTool != null) {
				currentTool.mouseClicked2(e, tc);
			}

	} // mouseClicked2(MouseEvent,Canvas2)

	/** Routes events to the current tool from the outside world. */
	public final void mousePressed2(MouseEvent e, Canvas2 tc) {

			if (currentTool != null) {
				currentTool.mousePressed2(e, tc);
			}

	} // mousePressed2(MouseEvent,Canvas2)

	/** Routes events to the current tool from the outside world. */
	public final void mouseDragged2(MouseEvent e, Canvas2 tc) {

			if (currentTool != null) {
				currentTool.mouseDragged2(e, tc);
			}

	} // mouseDragged2(MouseEvent,Canvas2)

	/** Routes events to the current tool from the outside world. */
	public final void mouseMoved(MouseEvent e, Canvas2 tc) {

			if (currentTool != null) {
				currentTool.mouseMoved(e, tc);
			}

	} // mouseMoved(MouseEvent,Canvas2)

	/** Dispatches events to the current tool from the outside world. */
	public final void mouseReleased(MouseEvent e, Canvas2 tc) {

			if (currentTool != null) {
				currentTool.mouseReleased(e, tc);
			}

	} // mouseReleased(MouseEvent,Canvas2)

	/** Dispatches events to the current tool from the outside world. */
	public final void mouseUp(MouseEvent e, Canvas2 tc) {

			if (currentTool != null) {
				currentTool.mouseUp(e, tc);
			}

	} // mouseUp(MouseEvent,Canvas2)

	/** Dispatches events to the current tool from the outside world. */
	public final void mouseWheel(MouseWheelEvent e, Canvas2 tc) {

			if (currentTool != null) {
				currentTool.mouseWheel(e, tc);
			}

	} // mouseWheel(MouseWheelEvent,Canvas2)

	//
	// Protected methods
	//

	/** Removes listeners and sets the new set listener. */
	public final void setToolSet(ToolRegistry set) {

		// done
		if (set == activeTool) {
			return;
		}

		// current
		if (activeTool != null) {
			activeTool.removeListener(toolListener);
		}

		// new
		activeTool = set;
		if (activeTool != null) {

			// new
			set.addListener(toolListener);

			// update
			if (paletteRoot != null) {

				// options
				activeTool.setRootSource(paletteRoot);

				// mouse
				resetTool();

			}

		}

	} // setToolSet(ToolRegistry)

	/** Deactivates the current tool and activates the given one. */
	public final void setTool(Component3 tool) {

		// un-register tool
		if (currentTool != null) {
			currentTool.deactivate();
		}

		// set tool
		currentTool = tool;

		// execute
		if (currentTool != null) {
			currentTool.setToolManager(this);
			currentTool.activate();
		}

	} // setTool(Component3)

	/** Routes events to the current tool from the outside world. */
	public final void enterView(MouseEvent e, Canvas2 tc) {

		if (currentTool != null) {
			currentTool.enterView(e, tc);
		}

	} // enterView(MouseEvent,Canvas2)

	/** Routes events to the current tool from the outside world. */
	public final void exitView(MouseEvent e, Canvas2 tc) {

		if (currentTool != null) {
			currentTool.exitView(e, tc);
		}

	} // exitView(MouseEvent,Canvas2)

	//
	// Listener methods
	//

	/** Restores the tool selected in the tool set, or the default tool. */
	public static void restoreDefault(ToolManager manager) {

		manager.restoreTool();

	} // restoreDefault(ToolManager)

	/** Sets the palette from which to get tool information. */
	public final void setToolOptions(PaletteRoot viewer) {

		// done
		if (paletteRoot == viewer) {
			return;
		}

		// set
		paletteRoot = viewer;

		// new
		if (activeTool != null) {

			// set
			activeTool.setRootSource(paletteRoot);

			// default
			resetTool();

		}

	} // setToolOptions(PaletteRoot)

} // class ToolManager
