package esign;

/**
 * Task that first runs the task chained before it.
 */
public final class ChainedTask {
	
	/**
	 * Task run before this one.
	 */
	public ChainedTask next;
	
	public Runnable task;
	
	public final void run() {
		if (next != null)
			next.run();
		task.run();
	}
}
