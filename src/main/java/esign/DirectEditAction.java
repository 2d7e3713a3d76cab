package esign;

/**
 * Custom action which marks a direct edit.
 */
public final class DirectEditAction extends WrappedObject
{
    public DirectEditAction()
    {
        super("direct edit");
    }
}
