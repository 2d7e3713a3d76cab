/*
 * Adapts ProgressMonitor calls to a TaskProgressBar so that every Swing update runs on the event
 * dispatch thread. start, done and advance check the calling thread. When off it, they queue a
 * Runnable that calls the same method again and return at once. Callers on worker threads don't
 * wait, and updates apply in the order they were queued. The cancel flag is only stored and read
 * here.
 */
package esign;

import java.awt.EventQueue;

import javax.swing.RepaintManager;

/*
 * Forwards progress to a TaskProgressBar on the event dispatch thread.
 */

public final class ProgressRepainter implements ProgressMonitor
{
    // Construction

    public ProgressRepainter(TaskProgressBar target, boolean repaintOnProgress)
    {
        this.target = target;
        this.repaintOnProgress = repaintOnProgress;
    }

    // Inherited from ProgressMonitor

    @Override
    public final void start(final String text, final int max)
    {
        // Off the dispatch thread, the call is re-posted and returns before the bar changes.
        if (!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable()
              {
                  public final void run()
                  {
                      start(text, max);
                  }
              });

            return;
        }

        // A max of -1 selects an indeterminate bar; any other value is the determinate maximum.
        if (max == -1)
          target.startIndeterminate();
        else
          target.startDeterminate(max);
    }

    @Override
    public final void done()
    {
        if (!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable()
              {
                  public final void run()
                  {
                      done();
                  }
              });

            return;
        }

        // The remaining amount is filled before done, so the bar ends full even if advances fell
        // short.
        target.completeRemaining();
        target.done();
    }

    @Override
    public final void setNote(String text)
    {
    }

    @Override
    public final boolean isCanceled()
    {
        return canceled;
    }

    @Override
    public final void setCanceled(boolean canceled)
    {
        this.canceled = canceled;
    }

    @Override
    public final void advanceBy(int value)
    {
        // The int step is widened to double and takes the same thread-checked path.
        advance(value);
    }

    @Override
    public final void advance(final double change)
    {
        if (!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable()
              {
                  public final void run()
                  {
                      advance(change);
                  }
              });

            return;
        }

        RepaintManager  rm;

        // Painting at once only happens when the target reports a change and repaintOnProgress is
        // set.
        if (target.advance(change) && repaintOnProgress)
        {
            // mark the underlying progress bar as completely dirty
            // and then paint it immediately

            rm = RepaintManager.currentManager(target);

            rm.markCompletelyDirty(target);
            rm.paintDirtyRegions();
        }
    }

    // Instance data

    public TaskProgressBar target;
    /**
     * When true, each effective advance forces a synchronous repaint instead of waiting for a
     * normal queued repaint.
     */
    public boolean repaintOnProgress;

    private boolean canceled;
}
