/*
 * Static log helpers under the tag "mimeno" that write only when debugEnabled is true. That flag
 * is set at class load from whether a marker file exists under /data/local/tmp. The Format
 * variants call String.format before checking the flag, so formatting happens even when logging is
 * off.
 */
package com.mimeno.api.promotesdk;

import android.util.Log;

import java.io.File;

public final class Logger {
  /**
   * custom log tag
   */
  public final static String TAG = "mimeno";

  /**
   * Public and not final, so code can switch logging on or off after class load.
   */
  public static boolean debugEnabled = new File("/data/local/tmp/.dydebug").exists();

  public static void logException(Exception ex) {
    if (debugEnabled) {
      Log.e(TAG, ex.getMessage(), ex);
    }
  }

  /**
   * debug log
   *
   * @param message log 内容
   */
  public static void logDebug(String message) {
    if (debugEnabled) {
      Log.d(TAG, message);
    }
  }

  public static void logErrorWithCause(String message, Throwable tr) {
    if (debugEnabled) {
      Log.e(TAG, message, tr);
    }
  }

  public static void logDebugFormat(String pattern, Object... args) {
    logDebug(String.format(pattern, args));
  }

  public static void logWarn(String message) {
    if (debugEnabled) {
      Log.w(TAG, message);
    }
  }

  public static void logWarnFormat(String pattern, Object... args) {
    logWarn(String.format(pattern, args));
  }

  public static void logError(String message) {
    if (debugEnabled) {
      Log.e(TAG, message);
    }
  }

  public static void logErrorFormat(String pattern, Object... args) {
    logError(String.format(pattern, args));
  }

}
