package com.mimeno.api.promotesdk;

public interface DYSDKLoadListener {

  void onDYSDKLoadSuccess();

  void onDYSDKLoadFailed(int errorCode, String errorMsg);
}
