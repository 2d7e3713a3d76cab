package esign;

/**
 * Request for a bendpoint of a connection, given by its index.
 */
public final class BendpointRequest extends WrappedObject {

	public int index;

	public EditableNode connection;
}
