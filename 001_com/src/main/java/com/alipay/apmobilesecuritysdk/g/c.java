package com.alipay.apmobilesecuritysdk.g;

/**
 * The worker of queue b: runs its Runnables in order, and clears b.worker when the queue is empty
 * so that the next b.a(Runnable) starts a new one.
 */
final class c implements Runnable
{
  final b queue;

  c(b queue)
  {
    this.queue = queue;
  }

  public final void run()
  {
    while (true)
    {
      Runnable task;
      synchronized (this.queue)
      {
        task = this.queue.tasks.poll();
        if (task == null)
        {
          this.queue.worker = null;
          return;
        }
      }
      try
      {
        task.run();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
