package esign;

/**
 * Setzt das Modell zurück und zeigt es erneut an.
 */
public final class ResetRefreshTask implements Runnable
{
    public final ModelView$4 owner;

    public ResetRefreshTask(ModelView$4 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.this$0.model.reset();
        owner.this$0.display(owner.this$0.model.getCurrent());
    }

}
