package com.mimeno.api.promotesdk;

import android.os.Build;

final class DeviceSupport {

  /**
   * Android 4.0 and up
   */
  static boolean isSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }
}
