package esign;

/**
 * Is told when a child part was added to a part.
 */
public interface EditPartListener
{
	void childAdded(EditPart child);
}
