package com.alipay.apmobilesecuritysdk.g;

/**
 * The worker of queue b: runs its Runnables in order, and clears b.b when the queue is empty so
 * that the next b.a(Runnable) starts a new one.
 */
final class c implements Runnable
{
  final b a;

  c(b paramb)
  {
    this.a = paramb;
  }

  public final void run()
  {
    while (true)
    {
      Runnable localRunnable;
      synchronized (this.a)
      {
        localRunnable = this.a.c.poll();
        if (localRunnable == null)
        {
          this.a.b = null;
          return;
        }
      }
      try
      {
        localRunnable.run();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
}
