/*
 * Manages the obb-based directories that hold the cached market APK and related files. It picks
 * the newest APK by the version number in its file name, and restores one from a .dyCache copy
 * when none is present. restoreApkFromObb calls prepareApkDir, which resolves a source dir,
 * ensures the .dyApk target and moves files across. Also provides debug logging gated by the same
 * marker file as Logger, and reads the current process name by reflection.
 */
package com.mimeno.api.promotesdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.mimeno.sdk.module.CacheFileFilter;

public final class PromoteFiles {
  /**
   * Evaluated once when the class loads; creating the marker file later has no effect until the
   * process restarts.
   */
  private final static boolean debugEnabled =
      new File("/data/local/tmp/.dydebug").exists();

  /**
   * Prepares the .dyApk dir and copies the apk files cached in the Android/obb dir into it.
   */
  public static String prepareApkDir(Context context) {
    String androidObbDir = resolveApkDir(context);
    String apkDir = ObbPaths.getExternalObbDir(context, "app_apklroot") + File.separator + ".dyApk";
    ensureDir(apkDir);
    copyApkFiles(androidObbDir, apkDir);
    return apkDir;
  }

  /**
   * Needs a non-empty list. It scans from the first entry and keeps the earlier name on equal
   * versions; names whose version part is not digits count as -1. For example, market_393.apk and
   * market_394.apk give market_394.apk.
   */
  private static String pickLatestApk(List<String> apkList) {
    // apk名称必须符合命名规则.(com.mimeno.app.market_394.apk:版本号_393.apk)
    String lastApk = apkList.get(0);
    if (apkList.size() == 1) {
      return lastApk;
    }

    // 取版本号最大的
    int version = parseApkVersion(lastApk);
    for (String apk : apkList) {
      int apkVersion = parseApkVersion(apk);
      if (apkVersion > version) {
        lastApk = apk;
        version = apkVersion;
      }
    }
    return lastApk;
  }

  /**
   * Deletes and recreates the marker so it ends up with a fresh creation time. An IOException is
   * only printed and logged.
   */
  public static void markLastRunTime(File dir) {
    try {
      File lastRuntimeFile = new File(dir, ".last_run_time");
      if (lastRuntimeFile.exists()) {
        FileUtils.deleteFile(lastRuntimeFile);
      }
      lastRuntimeFile.createNewFile();
      Logger.logDebugFormat("%s>>  lastRuntimeFile >>%s", Logger.TAG, lastRuntimeFile.getAbsoluteFile());
    } catch (IOException e) {
      e.printStackTrace();
      Logger.logDebugFormat("%s>>  lastRuntimeFile >>IOException", Logger.TAG);
    }
  }

  public static void logDebug(String str) {
    if (debugEnabled) {
      Log.d(Logger.TAG, str);
    }
  }

  public static void logError(String msg, String str, Throwable e) {
    if (debugEnabled) {
      Log.e(Logger.TAG, msg + ">>" + str, e);
    }
  }

  /**
   * Needs at least three paths; any paths past the third are ignored.
   */
  public static void ensureDirs(String... dirs) {
    // 只创建前三个目录
    for (int i = 0; i < 3; i++) {
      ensureDir(dirs[i]);
    }
  }

  public static boolean isDyServiceProcess() {
    String processName = currentProcessName();
    // False when the name lookup failed and returned an empty string.
    return !TextUtils.isEmpty(processName) && processName.endsWith(":dyService");
  }

  /**
   * Reads processName from ActivityThread.currentActivityThread().mBoundApplication by reflection;
   * any failure leaves the result as "".
   */
  private static String currentProcessName() {
    String processName = "";
    try {
      Class activityThread = Class.forName("android.app.ActivityThread");
      Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
      currentActivityThread.setAccessible(true);
      Object activityThreadObject = currentActivityThread.invoke(null);
      Field mBoundApplication = activityThreadObject.getClass().getDeclaredField("mBoundApplication");
      if (!mBoundApplication.isAccessible()) {
        mBoundApplication.setAccessible(true);
      }
      Object appBindData = mBoundApplication.get(activityThreadObject);
      Field processNameField = appBindData.getClass().getDeclaredField("processName");
      if (!processNameField.isAccessible()) {
        processNameField.setAccessible(true);
      }
      processName = (String) processNameField.get(appBindData);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return processName;
  }

  /**
   * Uses getObbDir when it is readable and writable. If that path already contains "app_apklroot",
   * it is cut just after that 12-character word, so "/a/app_apklroot/b" becomes "/a/app_apklroot";
   * otherwise the word is appended. Either way ".dyApk" is appended and the dir is created.
   */
  public static String resolveApkDir(Context context) {
    String dirPath;
    File externalFilesDir = context.getObbDir();
    if (externalFilesDir != null && externalFilesDir.canRead() && externalFilesDir.canWrite()) {
      String androidObbPath = externalFilesDir.getAbsolutePath();
      if (androidObbPath.contains("app_apklroot")) {
        int index = androidObbPath.indexOf("app_apklroot");
        dirPath = androidObbPath.substring(0, index + 12);
      } else {
        dirPath = externalFilesDir + File.separator + "app_apklroot";
      }
    } else {
      dirPath = ObbPaths.getExternalObbDir(context, "app_apklroot");
    }
    dirPath += File.separator + ".dyApk";
    ensureDir(dirPath);
    return dirPath;
  }

  private static void ensureDir(String dirPath) {
    if (TextUtils.isEmpty(dirPath)) {
      return;
    }
    File file = new File(dirPath);
    if (!file.exists()) {
      file.mkdirs();
    }
  }

  /**
   * Returns null when the dir is missing or empty, or when no name starts with
   * "com.mimeno.app.market" and ends with ".apk".
   */
  private static File findLatestApkFile(String dirPath) {

    File parentFile = new File(dirPath);
    if (!parentFile.exists()) {
      return null;
    }
    String[] list = parentFile.list();
    if (list == null || list.length <= 0) {
      return null;
    }
    List<String> apkList = new ArrayList<>();
    for (String name : list) {
      if (name.startsWith("com.mimeno.app.market") && name.endsWith(".apk")) {
        apkList.add(name);
      }
    }
    if (apkList.size() > 0) {
      String latestApk = pickLatestApk(apkList);
      File apkFile = new File(dirPath, latestApk);
      return apkFile;
    }
    return null;
  }

  public static String getApkLibraryDir(Context context) {
    String dyPath = ObbPaths.getObbSubDir(context, "app_apklroot");
    // Null when ObbPaths has no obb subdir.
    return dyPath == null ? null : dyPath + File.separator + ".dyAPKL";
  }

  /**
   * For each source file: it is copied when the destination is missing or differs in length, but a
   * .apk that is not the latest is never copied. A failed copy skips the file and keeps its
   * source. Every other file except the latest APK is then deleted from the source, including
   * files left uncopied because the destination already matched. Per-file exceptions are
   * swallowed.
   */
  private static void copyApkFiles(String srcRootDir, String desRootDir) {
    // 复制非apk文件和最新的apk，源目录中除最新apk外的文件都删除

    if (TextUtils.isEmpty(srcRootDir) || srcRootDir.equals(desRootDir)) {
      return;
    }
    File srcRootDirFile = new File(srcRootDir);
    if (!srcRootDirFile.isDirectory()) {
      return;
    }
    File[] files = srcRootDirFile.listFiles();
    if (null == files || files.length <= 0) {
      return;
    }

    File latestApkFile = findLatestApkFile(srcRootDir);

    for (File file : files) {
      try {
        File srcFile = new File(srcRootDir, file.getName());
        File desFile = new File(desRootDir, file.getName());
        boolean latest = latestApkFile != null && latestApkFile.getAbsolutePath().equals(file.getAbsolutePath());
        if ((!desFile.exists() || desFile.length() != srcFile.length())
            && !(file.getName().endsWith(".apk") && !latest)) {
          if (!FileUtils.copyFile(srcFile.getAbsolutePath(), desFile.getAbsolutePath())) {
            continue;
          }
        }
        if (latest) {
          continue;
        }
        FileUtils.deleteFile(file);
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Takes the text between the first underscore and the last ".apk":
   * "com.mimeno.app.market_394.apk" gives 394. With no underscore, the text starts at index 0, is
   * not digits and gives -1.
   */
  private static int parseApkVersion(String apkName) {
    int suffix = apkName.lastIndexOf(".apk");
    String versionString = apkName.substring(apkName.indexOf("_") + 1, suffix);
    return TextUtils.isDigitsOnly(versionString) ? Integer.parseInt(versionString) : -1;
  }

  /**
   * restore the cached apk to the .dyApk dir
   *
   * @param context running context
   * @return the cached apk, or null if none could be restored
   */
  public static File restoreApkFromObb(Context context) {
    String apkDir = prepareApkDir(context);
    File apkFile = findLatestApkFile(apkDir);
    if (apkFile == null) {
      // copy the first *.dyCache file to apkDir without its suffix
      String rootDirPath = ObbPaths.getObbSubDir(context, "app_apklroot");
      String gameCenterDir = rootDirPath == null ? "" : rootDirPath + File.separator + ".dyGameCenter";
      ensureDir(gameCenterDir);

      File cacheDir = new File(gameCenterDir);
      if (cacheDir.exists()) {
        String[] list = cacheDir.list(new CacheFileFilter());
        if (list != null && list.length > 0) {
          File cacheFile = new File(gameCenterDir, list[0]);
          String from = cacheFile.getAbsolutePath();
          // replace strips every occurrence of ".dyCache" in the name, not only the suffix.
          String toName = cacheFile.getName().replace(".dyCache", "");
          apkFile = new File(apkDir, toName);
          String to = apkFile.getAbsolutePath();
          logDebug("restoreApkFromAndroidObb>>from =" + from + ",to = " + to);
          if (!FileUtils.copyFile(from, to)) {
            apkFile = null;
          }
        }
      }
    }
    return apkFile;
  }
}
