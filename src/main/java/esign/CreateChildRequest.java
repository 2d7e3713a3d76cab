package esign;

/**
 * The request to create a child: the new object, where and how large it is to be.
 */
public class CreateChildRequest extends CommandEvent
{
	public Object newObject;
	public Dimension2 size;
	/** The bounds the new object is dragged out in. */
	public IntRect source;

	public CreateChildRequest(Object type)
	{
		super(type);
	}
}
