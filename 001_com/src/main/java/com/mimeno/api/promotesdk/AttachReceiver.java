package com.mimeno.api.promotesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Attaches the host application to the plug-in runtime when the launcher service asks.
 */
final class AttachReceiver extends BroadcastReceiver {
  final ApplicationAttacher attacher;

  AttachReceiver(ApplicationAttacher attacher) {
    this.attacher = attacher;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (attacher.mApp != null) {
      ApklSdkLoader.InstanceHolder.instance.attachApplication(attacher.mApp);
    }
  }
}
