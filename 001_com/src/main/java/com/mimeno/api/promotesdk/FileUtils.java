package com.mimeno.api.promotesdk;

import android.content.Context;
import android.os.SystemClock;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The SDK's file helpers; each file operation has its one body in the download module's FileUtils.
 */
public final class FileUtils {
  private static final long MIN_START_INTERVAL = 1000L;
  private static long lastStartTime;

  /**
   * A start within a second of the last one that went through is dropped.
   */
  static synchronized boolean isCalledTooOften() {
    long now = SystemClock.elapsedRealtime();
    if (lastStartTime != 0 && now - lastStartTime < MIN_START_INTERVAL) {
      return true;
    }
    lastStartTime = now;
    return false;
  }

  public static boolean copyAssetToFile(Context context, String assetName, String path) {
    try {
      return com.mimeno.sdk.module.download.apkl.FileUtils.copyStream(
          context.getAssets().open(assetName), new FileOutputStream(path));
    } catch (Exception e) {
      Logger.logErrorWithCause("copyAssetToFile " + assetName, e);
      return false;
    }
  }

  public static boolean copyFile(String fromPath, String toPath) {
    return com.mimeno.sdk.module.download.apkl.FileUtils.copyFile(fromPath, toPath);
  }

  public static boolean deleteFile(File file) {
    return com.mimeno.sdk.module.download.apkl.FileUtils.deleteFile(file);
  }

  public static void chmodFile(String path, String mode) {
    com.mimeno.sdk.module.download.apkl.FileUtils.chmod(path, mode);
  }

  public static void closeQuietly(Closeable... closeables) {
    com.mimeno.sdk.module.download.apkl.FileUtils.closeQuietly(closeables);
  }
}
