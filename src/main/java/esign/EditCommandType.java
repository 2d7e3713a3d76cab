package esign;

public final class EditCommandType {

	public static final EditCommandType DELETE = new EditCommandType("delete");
	public static final EditCommandType REDO = new EditCommandType("redo");
	public static final EditCommandType UNDO = new EditCommandType("undo");

	/**
	 * the identifier of the command's type.
	 */
	public String id;

	/**
	 * Creates a new <code>EditCommandType</code> instance with the given
	 * initial id.
	 * 
	 * @param _id
	 *            The id to set.
	 */
	private EditCommandType(String _id) {
		id = _id;
	}

}
