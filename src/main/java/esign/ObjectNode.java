package esign;

public final class ObjectNode extends ToolManager
{

////////////////////////////////////////////////////////
// Functionality
////////////////////////////////////////////////////////

	/**
	 * Construct an ObjectNode; <var>o</var> is not used.
	 * @param o
	 */
	public ObjectNode(Object o) { }

}
