package com.mimeno.api.promotesdk;

import android.content.Context;
import android.content.Intent;

final class LauncherStarter {

  /**
   * Starts the launcher service, then runs the task.
   */
  static void startLauncherThen(Context context, Runnable task) {
    new StartServiceTask(ApplicationAttacher.get(), context).run();
    task.run();
  }

  static void sendToOwnPackage(Context context, String action) {
    Intent intent = new Intent(action);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }
}
