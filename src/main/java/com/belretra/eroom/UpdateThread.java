package com.belretra.eroom;

import java.util.Vector;

/**
 * A thread that runs queued tasks one after another.
 */
public class UpdateThread extends Thread
{
  public EroomViewer viewer;
  public Vector queue = new Vector();
  public boolean active = false;

  public UpdateThread(EroomViewer eroomViewer)
  {
    super("UpdateThread");
    this.viewer = eroomViewer;
    setPriority(Thread.NORM_PRIORITY);
    start();
  }
  public boolean isActive()
  {
    return active;
  }
  public void invoke(Runnable runnable)
  {
    enqueue(runnable);
  }
  /** moves the given task to the end of the queue and wakes the thread */
  private void enqueue(Object o)
  {
    synchronized (queue)
    {
      queue.removeElement(o);
      queue.addElement(o);
      queue.notifyAll();
    }
  }
  /** consume all tasks in event queue */
  public void run()
  {
    Object o;
    Exception e;
    for (; viewer != null; )
    {
      try
      {
        o = null;
        synchronized (queue)
        {
          {
            while (queue.isEmpty())
              queue.wait();
            active = true;
            o = queue.elementAt(0);
            queue.removeElementAt(0);
          }
        }
        if (o instanceof Runnable)
        {
          ( (Runnable) o).run();
        }
        active = false;
      } catch (Exception ex)
      {
        e = ex;
        e.printStackTrace();
      }
    }
  }
}
