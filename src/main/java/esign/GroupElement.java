package esign;

/**
 * The root group of a shape scene: holds the shapes drawn over a photo.
 */
public class GroupElement extends ContainerNode
{
	/** Replaces the content of this group by a copy of the other's. */
	public final void copyFrom(GroupElement other)
	{
		other.copyTo(this);
	}
}
