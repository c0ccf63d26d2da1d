package com.mimeno.api.promotesdk;

import android.content.Context;

final class GameCenterPackage {

  static String getPackageName(Context context) {
    return "com.mimeno.app.market";
  }
}
