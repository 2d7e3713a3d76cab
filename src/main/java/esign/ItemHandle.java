package esign;

/**
 * A handle shown on a selected part; dragging it is done by the handle's own tool.
 */
public interface ItemHandle
{
	/** Returns the tool that drags this handle. */
	Refreshable2 getFigure();
}
