package esign;

/**
 * Request to align the children of a part ("align", "align children").
 */
public class AlignChildrenRequest extends TransformableNode
{
	public int alignment;
	public int margin;

	public AlignChildrenRequest(Object type)
	{
		super(type);
	}
}
