/*
 * A Runnable that calls finish() on the ApklProxyLauncher passed to its constructor.
 */
package com.bradevan.sdk;

final class LauncherFinishTask
  implements Runnable
{
  final ApklProxyLauncher launcher;

  LauncherFinishTask(ApklProxyLauncher paramApklProxyLauncher)
  {
    this.launcher = paramApklProxyLauncher;
  }

  public final void run()
  {
    this.launcher.finish();
  }
}
