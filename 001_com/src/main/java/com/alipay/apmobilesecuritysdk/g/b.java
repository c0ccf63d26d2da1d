/*
 * A singleton queue of Runnable tasks. Adding a task is synchronized on the instance, and a worker
 * thread built from c is started only while the worker field is null.
 */
package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class b
{
  private static b instance = new b();
  LinkedList<Runnable> tasks = new LinkedList<>();
  Thread worker = null;

  public static b a()
  {
    return instance;
  }

  public final synchronized void a(Runnable task)
  {
    this.tasks.add(task);
    // start a worker thread when none is running
    if (this.worker == null)
    {
      this.worker = new Thread(new c(this));
      this.worker.start();
    }
  }
}
