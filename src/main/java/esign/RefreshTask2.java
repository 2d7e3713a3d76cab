package esign;

/**
 * Zeigt den aktuellen Stand des Modells erneut an.
 */
public final class RefreshTask2 implements Runnable
{
    public final ModelView$4 owner;

    public RefreshTask2(ModelView$4 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.this$0.display(owner.this$0.model.getCurrent());
    }
}
