package com.mimeno.api.promotesdk;

import android.content.Context;
import android.content.Intent;

import com.mimeno.sdk.module.ApkCache;
import com.mimeno.sdk.module.Shortcut_Creator;

import java.io.File;

/**
 * Removes the game center's shortcut from the home screen, once.
 */
final class DeleteShortcutTask implements Runnable {
  final DYPromoteOpenApi api;
  private final Context context;

  DeleteShortcutTask(DYPromoteOpenApi api, Context context) {
    this.api = api;
    this.context = context;
  }

  @Override
  public void run() {
    File apk = ApkCache.findCachedApk(context);
    Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
    uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, Shortcut_Creator.GAME_CENTER_NAME);
    uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
        Shortcut_Creator.launchIntent(context, apk == null ? null : apk.getAbsolutePath(), 1));
    context.sendBroadcast(uninstall);
    context.getSharedPreferences(".dyShortcutFlag", Context.MODE_MULTI_PROCESS).edit().putInt("key_shortcut_delete_flag", 0).commit();
  }
}
