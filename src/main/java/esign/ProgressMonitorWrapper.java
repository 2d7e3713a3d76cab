/*
 * Forwards start, done, isCanceled, setCanceled, setMessage and advance to the wrapped monitor.
 * setNote goes through setMessage, and advanceBy goes through advance. As a result, a subclass
 * that overrides setMessage or advance also receives the calls made under the other name. The
 * names not overridden here keep the interface defaults, which lead back into these methods.
 */
package esign;

/**
 * Passes every call on to another ProgressMonitor; subclasses change some of them.
 */
public abstract class ProgressMonitorWrapper implements ProgressMonitor
{
    protected ProgressMonitorWrapper(ProgressMonitor monitor)
    {
        delegate = monitor;
    }

    @Override
    public void start(String name, int total)
    {
        delegate.start(name, total);
    }

    @Override
    public void done()
    {
        delegate.done();
    }

    @Override
    public boolean isCanceled()
    {
        return delegate.isCanceled();
    }

    @Override
    public void setCanceled(boolean canceled)
    {
        delegate.setCanceled(canceled);
    }

    @Override
    public void setNote(String text)
    {
        setMessage(text);
    }

    @Override
    public void setMessage(String text)
    {
        delegate.setMessage(text);
    }

    @Override
    public void advance(double work)
    {
        delegate.advance(work);
    }

    @Override
    public void advanceBy(int work)
    {
        // Whole units are widened to double and passed to advance.
        advance(work);
    }

    protected final ProgressMonitor delegate;
}
