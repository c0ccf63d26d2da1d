package com.mimeno.api.promotesdk;

final class NoopGameCenterListener implements OnGameCenterStartListener {

  @Override
  public void onSuccess() {
  }

  @Override
  public void onFail(int errorCode, String errorMsg) {
    Logger.logDebugFormat("start game center failed: %d %s", errorCode, errorMsg);
  }
}
