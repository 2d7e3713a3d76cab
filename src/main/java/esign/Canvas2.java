package esign;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The canvas that shows and edits the parts of a model.
 */
public interface Canvas2
{
	/** Returns the edit parts shown. */
	List getItems();

	/** Returns the Swing component that shows the canvas. */
	Component getComponent();

	/** Returns the value resolvers of the canvas by key. */
	Map getResolvers();

	/** Returns the figure layers. */
	Collection getLayers();

	void setCursor(Cursor cursor);

	Object getProperty(Object key);

	void attachToolManager(ToolManager manager);

	/** Returns the handler of the keys typed in the canvas, or null. */
	KeyHandler getKeyHandler();

	/** Brings every pending update to the screen. */
	void flush();

	/** Returns the part that has the keyboard focus. */
	EditPart getHoveredPart();

	void setFocusedPart(EditPart part);

	/** Returns the part selected when nothing else is: the contents. */
	EditPart getDefaultSelection();

	/** Scrolls the given part into view. */
	void focus(EditPart part);

	/** Creates the Swing component of the canvas in the container; a palette builds its tool bar instead. */
	default void attach(Container container) { }

	/** Sets the model the canvas shows; a palette shows its palette root instead. */
	default void setSource(Object model) { }

	/** Sets the factory of the parts of the model. */
	default void setElementFactory(ElementFactory factory) { }

	/** Sets the key bindings of the canvas. */
	default void attachBindings(SegmentTree bindings) { }

	/** Returns the deepest part at the position that is not in the collection and that the filter accepts, or null. */
	EditPart collectMatching(Position position, Collection exclude, ItemFilter filter);
}
