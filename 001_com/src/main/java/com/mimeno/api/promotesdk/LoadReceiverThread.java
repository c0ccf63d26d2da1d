/*
 * Runs the follow-up to a load broadcast off the caller's thread. It continues only if the intent
 * targets this app's package and has a non-empty action. For the APKL-loaded action, it attaches
 * the Application to ApklSdkLoader. Every action that passes the checks then sends the attach
 * broadcast and invokes the receiver's callback.
 */
package com.mimeno.api.promotesdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

final class LoadReceiverThread extends Thread {
  final LauncherReceiver receiver;
  private final Context context;
  private final Intent intent;

  LoadReceiverThread(LauncherReceiver receiver, Context context, Intent intent) {
    super();
    this.receiver = receiver;
    this.context = context;
    this.intent = intent;
  }

  @Override
  final public void run() {
    if (context == null || this.intent == null) {
      return;
    }
    String action = this.intent.getAction();
    String packageName = context.getPackageName();
    String intentPkgName = this.intent.getPackage();
    PromoteFiles.logDebug("PromoteSDKLoadReceiver >> packageName>" + packageName + " ,intentPackage>" + intentPkgName);
    if (!packageName.equals(intentPkgName)) {
      // Apk包名必须和当前进程包名相等
      PromoteFiles.logDebug("PromoteSDKLoadReceiver >> PackageName not same return");
      return;
    }
    if (TextUtils.isEmpty(action)) {
      return;
    }
    boolean apklLoadedSuccess = TextUtils.equals(action, "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_SUCCESS");
    boolean centerLoadedSuccess = TextUtils.equals(action, "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_SUCCESS");
    // The game-center action and any other non-empty action skip the attach step and go straight
    // to the broadcast and callback.
    if (apklLoadedSuccess || centerLoadedSuccess) {
      if (apklLoadedSuccess) {
        Context appContext = context.getApplicationContext();
        // Attaching needs an Application instance; any other application context silently skips
        // it.
        if (appContext instanceof Application) {
          ApklSdkLoader.InstanceHolder.instance.attachApplication((Application) appContext);
        }
      }
    }
    LauncherService.sendAttachBroadcast(context);
    // 回调
    receiver.callback.onLoaded();
  }
}
