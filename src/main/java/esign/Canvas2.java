package esign;

import java.awt.Component;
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
}
