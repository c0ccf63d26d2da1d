package com.mimeno.api.promotesdk;

import android.app.Activity;

final class ShowFloatBallTask implements Runnable {
  final ApplicationAttacher.LifecycleCallbacks callbacks;
  private final Activity activity;

  ShowFloatBallTask(ApplicationAttacher.LifecycleCallbacks callbacks, Activity activity) {
    this.callbacks = callbacks;
    this.activity = activity;
  }

  @Override
  public void run() {
    callbacks.firstResume = false;
    callbacks.showFloatBallIfSupported(activity);
  }
}
