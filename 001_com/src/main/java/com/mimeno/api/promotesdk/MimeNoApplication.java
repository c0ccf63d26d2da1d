package com.mimeno.api.promotesdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The host's Application: starts the SDK through ApplicationAttacher.
 */
public class MimeNoApplication extends Application {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    ApplicationAttacher.get().attachBaseContext(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ApplicationAttacher.get().onCreate();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    ApplicationAttacher.get().onConfigurationChanged(newConfig);
  }
}
