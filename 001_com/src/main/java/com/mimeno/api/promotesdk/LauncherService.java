package com.mimeno.api.promotesdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the SDK's launcher process; each start asks the host to attach itself to the runtime.
 */
public class LauncherService extends Service {

  static void sendAttachBroadcast(Context context) {
    LauncherStarter.sendToOwnPackage(context, "com.mimeno.app.market.ACTION_ATTACH_APPLICATION");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    sendAttachBroadcast(this);
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
