package com.mimeno.api.promotesdk;

public interface OnGameCenterStartListener {

  void onSuccess();

  /**
   * @param errorCode 1/2 device or system not supported, 3 plug-in runtime not loaded, 4 no game
   *                  center APK, 5 the proxy launcher did not start
   */
  void onFail(int errorCode, String errorMsg);
}
