package esign;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JToolBar;

/**
 * The canvas of a tool palette: a tool bar with a part (button) for each palette entry.
 */
public abstract class ToolPaletteBase implements Canvas2 {

	/** The parts of the palette entries, by entry. */
	public Map buttons = new HashMap();
	public EditPartFactory editPartFactory;
	public ToolRegistry.ToolBarButton rootPart;
	public ToolManager toolManager;

	private JToolBar toolBar;
	private EditPart focusPart;

	/** Creates the component of the palette in the container. */
	public abstract Component buildComponent(Container container);

	/** Shows the palette in the tool bar. */
	public final void populate(JToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public final void setRootPart(ToolRegistry.ToolBarButton part) {
		rootPart = part;
		part.setHost(this);
	}

	public final List getItems() {
		return new ArrayList(buttons.values());
	}

	public final Component getComponent() {
		return toolBar;
	}

	public final Map getResolvers() {
		return Collections.EMPTY_MAP;
	}

	public final Collection getLayers() {
		return Collections.EMPTY_LIST;
	}

	public final void setCursor(Cursor cursor) {
		if (toolBar != null)
			toolBar.setCursor(cursor);
	}

	public final Object getProperty(Object key) {
		return null;
	}

	public final void attachToolManager(ToolManager manager) {
		toolManager = manager;
	}

	public final KeyHandler getKeyHandler() {
		return null;
	}

	public final void flush() {
		if (toolBar != null)
			toolBar.validate();
	}

	public final EditPart getHoveredPart() {
		return focusPart;
	}

	public final void setFocusedPart(EditPart part) {
		focusPart = part;
	}

	public final EditPart getDefaultSelection() {
		return rootPart.getPeer();
	}

	/** A tool bar shows all its parts. */
	public final void focus(EditPart part) {
	}
}
