package com.mimeno.api.promotesdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the download module's load-status broadcasts and handles them off the main thread.
 */
final class LauncherReceiver extends BroadcastReceiver {

  interface Callback {
    void onLoaded();
  }

  final Callback callback = new Callback() {
    @Override
    public void onLoaded() {
      Logger.logDebug("LauncherReceiver >> load status handled");
    }
  };

  static LauncherReceiver register(Application application) {
    LauncherReceiver receiver = new LauncherReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(DYPromoteOpenApi.ACTION_APKL_LOADED_SUCCESS);
    filter.addAction(DYPromoteOpenApi.ACTION_APKL_LOADED_FAILED);
    filter.addAction(DYPromoteOpenApi.ACTION_GAME_CENTER_LOADED_SUCCESS);
    filter.addAction(DYPromoteOpenApi.ACTION_GAME_CENTER_LOADED_FAILED);
    application.registerReceiver(receiver, filter);
    return receiver;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    new LoadReceiverThread(this, context, intent).start();
  }
}
