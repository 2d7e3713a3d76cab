package esign;

/**
 * Receives the progress of a long task and tells it when the user cancels.
 * <p>
 * Callers and implementers use two sets of names for the same calls:
 * start/onStatus, advance/onProgress, advanceBy/onSteps, setNote/onTitle,
 * setCanceled/setCancelled. Each pair calls its partner by default, so an
 * implementer overrides one method of each pair.
 */
public interface ProgressMonitor
{
    /** Begins the task with the given number of work units (-1 = unknown). */
    default void start(String name, int total) { onStatus(name, total); }

    default void onStatus(String name, int total) { start(name, total); }

    /** Reports a (fractional) amount of work done. */
    default void advance(double work) { onProgress(work); }

    default void onProgress(double work) { advance(work); }

    /** Reports whole work units done. */
    default void advanceBy(int work) { onSteps(work); }

    default void onSteps(int work) { advanceBy(work); }

    /** Shows a note about the current step. */
    default void setNote(String text) { onTitle(text); }

    default void onTitle(String text) { setNote(text); }

    default void setCanceled(boolean canceled) { setCancelled(canceled); }

    default void setCancelled(boolean canceled) { setCanceled(canceled); }

    void done();

    boolean isCanceled();

    // further names of the calls above

    default void beginTask(String name, int total) { start(name, total); }

    default void begin(String name, int total) { start(name, total); }

    default void setTask(String name, int total) { start(name, total); }

    default void update(String name, int total) { start(name, total); }

    default void worked(int work) { advanceBy(work); }

    default void increment(int work) { advanceBy(work); }

    default void setMessage(String text) { setNote(text); }
}
