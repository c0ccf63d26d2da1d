package com.mimeno.api.promotesdk;

import android.content.Context;

/**
 * Asks the download module for the game center's shortcut, made each time.
 */
final class ForceShortcutTask implements Runnable {
  final DYPromoteOpenApi api;
  private final Context context;

  ForceShortcutTask(DYPromoteOpenApi api, Context context) {
    this.api = api;
    this.context = context;
  }

  @Override
  public void run() {
    LauncherStarter.sendToOwnPackage(context, DYPromoteOpenApi.ACTION_FORCE_CREATE_SHORT_CUT);
  }
}
