package esign;

/**
 * An edit part listener that does nothing; subclasses override what they need.
 */
public class CgClosure implements EditPartListener
{
	public void childAdded(EditPart child)
	{
	}
}
