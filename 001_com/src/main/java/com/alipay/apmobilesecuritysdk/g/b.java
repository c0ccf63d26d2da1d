package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class b
{
  private static b a = new b();
  LinkedList<Runnable> c = new LinkedList();
  Thread b = null;

  public static b a()
  {
    return a;
  }

  public final synchronized void a(Runnable paramRunnable)
  {
    this.c.add(paramRunnable);
    // start a worker thread when none is running
    if (this.b == null)
    {
      this.b = new Thread(new c(this));
      this.b.start();
    }
  }
}
