package esign;

import java.util.EventListener;

/**
 * A figure in the figure tree that knows its parent; figures with an {@link #interactive}
 * listener take the mouse input of the figures inside them.
 */
public abstract class NestedFigure implements Figure {
	public Figure parent;

	public EventListener interactive;
}
