package com.mimeno.api.promotesdk;

import android.content.Context;

/**
 * Reads the .dyShortcutFlag prefs, where the download module marks the shortcut it made.
 */
final class ShortcutChecker {

  static boolean isSilentShortcutNeeded(Context context) {
    return !context.getSharedPreferences(".dyShortcutFlag", Context.MODE_MULTI_PROCESS).getBoolean("key_shortcut_created", false);
  }

  static boolean isFloatBallShortcutNeeded(Context context) {
    return isSilentShortcutNeeded(context);
  }
}
