package com.mimeno.api.promotesdk;

import android.app.Application;
import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads the plug-in runtime (files/loadsdk-sdk.apk, fetched by the download module) and reaches
 * its entry class by reflection.
 */
public final class ApklSdkLoader {
  static final String RUNTIME_CLASS = "com.mimeno.loadsdk.ApklRuntime";

  private ClassLoader classLoader;
  private String loadedPath;

  private ApklSdkLoader() {
  }

  public static final class InstanceHolder {
    public static final ApklSdkLoader instance = new ApklSdkLoader();
  }

  /**
   * @return the runtime's class loader, null while there is no runtime file
   */
  public synchronized ClassLoader loadDexClassLoader(Context context) {
    File apk = new File(context.getFilesDir(), "loadsdk-sdk.apk");
    if (!apk.exists()) {
      return null;
    }
    if (classLoader == null || !apk.getAbsolutePath().equals(loadedPath)) {
      File optimizedDir = context.getDir("apkl_dex", Context.MODE_PRIVATE);
      classLoader = new DexClassLoader(apk.getAbsolutePath(), optimizedDir.getAbsolutePath(),
          null, context.getClassLoader());
      loadedPath = apk.getAbsolutePath();
    }
    return classLoader;
  }

  /**
   * Promotes a runtime that was downloaded while the old one was in use.
   */
  public void updateLoad(Context context) {
    File newApk = new File(context.getFilesDir(), "loadsdk-sdk.apk.new");
    if (newApk.exists()) {
      File apk = new File(context.getFilesDir(), "loadsdk-sdk.apk");
      FileUtils.deleteFile(apk);
      Logger.logDebug("updateLoad >> " + newApk.renameTo(apk));
    }
  }

  public void attachApplication(Application application) {
    invoke(loadDexClassLoader(application), "attach", new Class[]{Application.class}, application);
  }

  public boolean launch(Context context, String apkPath, String packageName, int launchType) {
    Object launched = invoke(loadDexClassLoader(context), "launch",
        new Class[]{Context.class, String.class, String.class, int.class}, context, apkPath, packageName, launchType);
    return Boolean.TRUE.equals(launched);
  }

  public static boolean isProcessRunning(String packageName, ClassLoader loader) {
    return Boolean.TRUE.equals(invoke(loader, "isProcessRunning", new Class[]{String.class}, packageName));
  }

  /**
   * Calls a static method of the runtime's entry class; null when there is no runtime or it fails.
   */
  public static Object invoke(ClassLoader loader, String method, Class<?>[] types, Object... args) {
    if (loader == null) {
      return null;
    }
    try {
      return loader.loadClass(RUNTIME_CLASS).getMethod(method, types).invoke(null, args);
    } catch (Exception e) {
      Logger.logErrorWithCause("apkl " + method, e);
      return null;
    }
  }
}
