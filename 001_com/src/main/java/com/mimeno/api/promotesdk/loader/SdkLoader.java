package com.mimeno.api.promotesdk.loader;

import android.content.Context;

import com.mimeno.api.promotesdk.ApklSdkLoader;

/**
 * Opens pages of the game center through the plug-in runtime.
 */
public final class SdkLoader {

  public static void openGameDetail(Context context, String gameId) {
    ApklSdkLoader.invoke(ApklSdkLoader.InstanceHolder.instance.loadDexClassLoader(context),
        "openGameDetail", new Class[]{Context.class, String.class}, context, gameId);
  }
}
