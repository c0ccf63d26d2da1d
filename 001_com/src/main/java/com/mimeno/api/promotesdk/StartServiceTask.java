package com.mimeno.api.promotesdk;

import android.content.Context;
import android.content.Intent;

final class StartServiceTask implements Runnable {
  final ApplicationAttacher attacher;
  private final Context context;

  StartServiceTask(ApplicationAttacher attacher, Context context) {
    this.attacher = attacher;
    this.context = context;
  }

  @Override
  public void run() {
    try {
      context.startService(new Intent(context, LauncherService.class));
    } catch (Exception e) {
      Logger.logErrorWithCause("start LauncherService failed", e);
    }
  }
}
