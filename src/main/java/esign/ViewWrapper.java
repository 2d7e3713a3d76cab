package esign;

/**
 * A view wrapper linked to a group element.
 */
public final class ViewWrapper extends AbstractViewWrapper
{

	/**
	 * Creates a new view wrapper for the given view.
	 * @param view the view group to link to the wrapper
	 */
	public ViewWrapper(final GroupElement view)
	{
		super(view);
	}
}
