/*
 * A background thread, started by its own constructor, that runs at maximum priority and every 50
 * ms moves through the threads of its own thread group in turn. At each turn it puts one thread
 * back to normal priority and raises the next one by one.
 */
package com.belretra.util;

public class ThreadManager extends Thread
{

	private int threadIndex;

	public ThreadManager()
	{

		super();
		this.setName("E-Sign-ThreadManager");

    Log.logTyped(16L, "initialising E-Sign ThreadManager");

		start();
    Log.log("E-Sign ThreadManager started");
	}

	@Override
	public void run()
	{
		this.currentThread().setPriority(Thread.MAX_PRIORITY);

		Thread mostRecentlyUsed = null, leastRecentlyUsed = null;
		while (true)
		{
			Thread t = this.currentThread();
			ThreadGroup tg = t.getThreadGroup();
			// The array is rebuilt on every pass because the group's membership can change between
			// passes.
			Thread threads[] = new Thread[tg.activeCount()];
			tg.enumerate(threads);
			try
			{
				// walk the group round-robin: reset the previous thread, slightly boost the next one
				threadIndex = threadIndex >= threads.length ? 0 : threadIndex;
				leastRecentlyUsed = threads[threadIndex];
				threadIndex++;
				// Wrapping after the increment keeps the index in range; with 3 threads, index 2
				// resets thread 2 and boosts thread 0.
				threadIndex = threadIndex >= threads.length ? 0 : threadIndex;
				mostRecentlyUsed = threads[threadIndex];

				if (leastRecentlyUsed != null && leastRecentlyUsed != this.currentThread())
					leastRecentlyUsed.setPriority(Thread.NORM_PRIORITY);

				if (mostRecentlyUsed != this.currentThread() && mostRecentlyUsed != null)
				{
					mostRecentlyUsed.setPriority(Thread.NORM_PRIORITY + 1);

				}

				sleep(50);
			}
			catch (Exception e)
			{
      	// Exceptions are only printed, so the loop keeps running.
      	e.printStackTrace();
			}
		}
	}
}
