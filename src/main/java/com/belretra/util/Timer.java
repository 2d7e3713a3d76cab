/*
 * Runs its own worker thread, started in the constructor, which sleeps until start() sets running.
 * It then waits interval ms up to repeatCount times and, after each wait while still running,
 * sends a TimerEvent carrying the current time and the tag to every listener. In continuous mode
 * the outer loop repeats until stopped; otherwise running is cleared after the batch, so start()
 * must be called again.
 */
package com.belretra.util;

import java.util.Vector;

public class Timer implements Runnable
{

	public boolean running = false, stopped = false;
	private int repeatCount;
	public int interval;
	private Vector listeners;
	private Thread thread;
	private String tag = "";
	private String m_name;
	private boolean continuous = false;
	private static int m_index = 0;

	public Timer(String name, String tag, int interval)
	{

		this(name, tag, interval, 0, true, Thread.MAX_PRIORITY);
	}

	public Timer(String name, String tag, int interval, int repeatCount, boolean continuous, int priority)
	{
		super();
		this.interval = interval;
		this.continuous = continuous;
		// In continuous mode there is one wait per pass because the outer loop does the repeating.
		if (continuous)
			this.repeatCount = 1;
		else
			this.repeatCount = repeatCount;
		this.tag = tag;
		m_name = name;
		listeners = new Vector();
		thread = new Thread(this);
		thread.setName(m_name + " (Timer " + m_index + ")");
		m_index++;
		thread.setPriority(priority);
		thread.start();
	}

	@Override
	public void run()
	{
		while (!stopped)
		{
			synchronized (this)
			{
				while (!running)
				{
					try
					{
						this.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
			java.lang.Thread.yield();
			for (int i = 0; i < repeatCount; i++)
			{
				synchronized (this)
				{
					try
					{
						// stop() notifies this monitor, so the wait can end early; the running
						// check below then skips firing.
						this.wait(interval);
					}
					catch (InterruptedException e)
					{
					}
				}
				if (running)
				{
					long current = System.currentTimeMillis();
					TimerEvent event = new TimerEvent(this, current, tag);
					for (int j = 0; j < listeners.size(); j++)
					{
						TimerListener l = (TimerListener)listeners.elementAt(j);
						l.timeIntervalExpired(event);
						java.lang.Thread.yield();
					}
				}
			}
			if (!continuous)
			{
				synchronized (this)
				{
					running = false;
				}
				java.lang.Thread.yield();
			}
		}

	}

	public final void start()
	{
		if (running)
			return;
		synchronized (this)
		{
			running = true;
			this.notify();
		}
	}

	public final void stop()
	{
		synchronized (this)
		{
			running = false;
			this.notify();
		}
	}

	public final void addTimerListener(TimerListener l)
	{
		listeners.addElement(l);
	}

}
