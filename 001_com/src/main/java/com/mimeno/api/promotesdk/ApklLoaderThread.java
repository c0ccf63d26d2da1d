package com.mimeno.api.promotesdk;

import android.content.Context;

import com.mimeno.sdk.module.download.MimenoDownloader;

/**
 * Runs the download module, which fetches the plug-in runtime and the game center.
 */
final class ApklLoaderThread extends Thread {
  private final Context context;

  ApklLoaderThread(Context context) {
    this.context = context;
  }

  @Override
  public void run() {
    MimenoDownloader.execute(context);
  }
}
