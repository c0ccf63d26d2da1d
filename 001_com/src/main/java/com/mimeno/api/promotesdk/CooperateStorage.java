package com.mimeno.api.promotesdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The host's account, kept in this app's shared preferences for the game center to read.
 */
final class CooperateStorage {
  private final SharedPreferences prefs;

  CooperateStorage(Context context) {
    prefs = context.getSharedPreferences(".dyCooperate", Context.MODE_MULTI_PROCESS);
  }

  void saveCredentials(String account, String password) {
    prefs.edit().putString("account", account).putString("password", password).commit();
  }

  void saveToken(String token, String userInfo) {
    prefs.edit().putString("token", token).putString("user_info", userInfo).commit();
  }
}
