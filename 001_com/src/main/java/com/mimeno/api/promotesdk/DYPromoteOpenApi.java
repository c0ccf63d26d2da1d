/*
 * A singleton public entry point for launching the plugin game center, managing shortcuts and the
 * floating ball, storing accounts and reporting load results. Both launch paths reach
 * startGameCenterCore. That method prefers an installed non-system app named by GameCenterPackage.
 * Otherwise it checks support, ensures the dex loader, restores the apk from OBB, copies images
 * and starts ApklProxyLauncher, reporting failures to the listener as codes 1 to 5. init, called
 * by ApplicationAttacher, registers SdkLoadReceiver for four load broadcasts, and that receiver
 * forwards results to the single registered DYSDKLoadListener.
 */
package com.mimeno.api.promotesdk;

import com.mimeno.api.promotesdk.loader.SdkLoader;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DYPromoteOpenApi
{
  /**
   * These action strings must match the literals added to the filter in init and compared in
   * SdkLoadReceiver.
   */
  static final String ACTION_APKL_LOADED_FAILED = "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_FAILED";
  static final String ACTION_APKL_LOADED_SUCCESS = "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_SUCCESS";
  static final String ACTION_CREATE_SHORT_CUT_SILENT = "com.mimeno.sdk.module.ACTION_CREATE_SHORT_CUT_SILENT";
  static final String ACTION_FORCE_CREATE_SHORT_CUT = "com.mimeno.sdk.module.ACTION_FORCE_CREATE_SHORT_CUT";
  static final String ACTION_GAME_CENTER_LOADED_FAILED = "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_FAILED";
  static final String ACTION_GAME_CENTER_LOADED_SUCCESS = "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_SUCCESS";
  static final String EXTRA_KEY_ERRORMSG = "errorMsg";
  /**
   * One slot: registering replaces any earlier listener, and unregistering clears it whatever
   * listener is passed.
   */
  private DYSDKLoadListener mDYSDKLoadListener;
  private SdkLoadReceiver sdkLoadReceiver;

  private DYPromoteOpenApi()
  {
    Log.i("mimeno", "PromoteSDK:V1.1.6-20181225,116");
  }

  private void createShortCutSilent(Context paramContext)
  {
    // The shortcut task runs only after LauncherStarter has started the launcher.
    LauncherStarter.startLauncherThen(paramContext, new SilentShortcutTask(this, paramContext));
  }

  public static DYPromoteOpenApi get()
  {
    return InstanceHolder.instance;
  }

  private boolean hasInstalledCustomApp(Context paramContext, String packageName)
  {
    // An empty or null name returns false without querying the package manager; otherwise only a
    // non-system package with an exactly equal name matches.
    if (!TextUtils.isEmpty(packageName))
    {
      List<PackageInfo> localList = paramContext.getPackageManager().getInstalledPackages(0);
      if (localList != null)
      {
        Iterator<PackageInfo> localIterator = localList.iterator();
        while (localIterator.hasNext())
        {
          ApplicationInfo localApplicationInfo = localIterator.next().applicationInfo;
          // only non-system apps count
          if (((ApplicationInfo.FLAG_SYSTEM & localApplicationInfo.flags) <= 0) && (localApplicationInfo.packageName.equals(packageName)))
            return true;
        }
      }
    }
    return false;
  }

  public static boolean hasRWExternalStoragePermission(Context paramContext)
  {
    return StoragePermissions.hasStoragePermissions(paramContext);
  }

  /**
   * Builds an explicit intent to ApklProxyLauncher in the host package. NEW_TASK is needed because
   * the caller passes an application context, and CLEAR_TASK clears any existing task. Any
   * exception gives false.
   */
  private boolean startMimenoInner(Context paramContext, String apkPath, String landBkgPath, String portraitBkgPath, int launchType)
  {
    try
    {
      Intent localIntent = new Intent();
      localIntent.putExtra("apkpath", apkPath);
      localIntent.putExtra("packagename", "com.mimeno.app.market");
      localIntent.putExtra("show-loading", true);
      localIntent.putExtra("show-loading-image", portraitBkgPath);
      localIntent.putExtra("orientation", false);
      localIntent.putExtra("hostpackagename", paramContext.getPackageName());
      localIntent.putExtra("launchType", launchType);
      localIntent.setClassName(paramContext.getPackageName(), "com.bradevan.sdk.ApklProxyLauncher");
      localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      paramContext.startActivity(localIntent);
      return true;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }

  private void startGameCenterCore(Context paramContext, int launchType, OnGameCenterStartListener paramOnGameCenterStartListener)
  {
    // A throttled call returns with no listener callback at all.
    if (FileUtils.isCalledTooOften())
      return;
    String packageName = GameCenterPackage.getPackageName(paramContext);
    if (hasInstalledCustomApp(paramContext, packageName))
    {
      toCustomApp(paramContext, packageName);
      return;
    }
    int errorCode;
    String errorMsg;
    // Entered when supported or when no listener is given. With a null listener the launch is
    // tried even on an unsupported device, and every failure stays silent.
    if ((isSupport()) || (paramOnGameCenterStartListener == null))
    {
      Context appContext = paramContext.getApplicationContext();
      // If the application context is not an Application, the loader check is skipped.
      if ((appContext instanceof Application))
      {
        Application localApplication = (Application)appContext;
        ApklSdkLoader.InstanceHolder.instance.attachApplication(localApplication);
        // A missing loader fails with code 3 only when there is a listener, after broadcasting a
        // load request; with no listener the launch continues.
        if ((ApklSdkLoader.InstanceHolder.instance.loadDexClassLoader(localApplication) == null) && (paramOnGameCenterStartListener != null))
        {
          tryLoadApkl(appContext);
          paramOnGameCenterStartListener.onFail(3, "apkl未初始化完毕");
          return;
        }
      }
      File apkFile = PromoteFiles.restoreApkFromObb(appContext);
      // A missing apk gives code 4 and a game-center load request only with a listener; without
      // one it returns silently.
      if ((apkFile == null) || (!apkFile.exists()))
      {
        Log.i("mimeno", "未初始化成功>>" + apkFile);
        if (paramOnGameCenterStartListener != null)
        {
          tryeLoadGameCenter(appContext);
          paramOnGameCenterStartListener.onFail(4, "游戏中心未初始化完毕");
        }
        return;
      }
      PromoteFiles.logDebug("游戏中心 path>>" + apkFile);
      File landBkg = new File(appContext.getFilesDir(), "mimeno_bkg_land.png");
      String landBkgPath = landBkg.getAbsolutePath();
      if (!landBkg.exists())
        FileUtils.copyAssetToFile(appContext, "mimeno_bkg_land.png", landBkgPath);
      File portraitBkg = new File(appContext.getFilesDir(), "mimeno_bkg_portrait.png");
      String portraitBkgPath = portraitBkg.getAbsolutePath();
      if (!portraitBkg.exists())
        FileUtils.copyAssetToFile(appContext, "mimeno_bkg_portrait.png", portraitBkgPath);
      // The icon sits beside the restored apk, in the same directory.
      File iconFile = new File(apkFile.getParentFile(), "com.mimeno.app.market.jpg");
      if (!iconFile.exists())
        FileUtils.copyAssetToFile(appContext, "mimeno_bkg_portrait.png", iconFile.getAbsolutePath());
      boolean started = startMimenoInner(appContext, apkFile.getAbsolutePath(), landBkgPath, portraitBkgPath, launchType);
      // With no listener the launch result is dropped.
      if (paramOnGameCenterStartListener == null)
        return;
      if (started)
      {
        paramOnGameCenterStartListener.onSuccess();
        return;
      }
      errorMsg = "ProxyLauncher启动失败";
      errorCode = 5;
    }
    else
    {
      // Code 1 means DeviceSupport rejects the device. Code 2 means it passes but isSupport still
      // fails, e.g. a model containing IUNI.
      errorCode = !DeviceSupport.isSupported() ? 1 : 2;
      errorMsg = "设备或系统不兼容";
    }
    paramOnGameCenterStartListener.onFail(errorCode, errorMsg);
  }

  /**
   * getLaunchIntentForPackage returns null for a package without a launcher activity, and then
   * nothing starts. RESET_TASK_IF_NEEDED brings an existing task forward.
   */
  private void toCustomApp(Context paramContext, String packageName)
  {
    Intent localIntent = paramContext.getPackageManager().getLaunchIntentForPackage(packageName);
    if (localIntent == null)
      return;
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    paramContext.startActivity(localIntent);
  }

  public void addGameCenterShortcut(Context paramContext)
  {
    createShortCutSilent(paramContext);
  }

  public boolean checkSDKLoaded(Context paramContext)
  {
    // Loaded requires both the restored apk file and a non-null dex class loader.
    File localFile = PromoteFiles.restoreApkFromObb(paramContext);
    if ((localFile != null) && (localFile.exists()))
      return isApklLoaded(paramContext);
    PromoteFiles.logDebug("dycenter apk not loaded >>" + localFile);
    return false;
  }

  public void deleteGameCenterShortcut(Context paramContext)
  {
    // An absent flag defaults to 1, so deletion runs until the flag is stored with another value.
    // MODE_MULTI_PROCESS lets writes from other processes be seen.
    if (paramContext.getSharedPreferences(".dyShortcutFlag", Context.MODE_MULTI_PROCESS).getInt("key_shortcut_delete_flag", 1) != 1)
      return;
    LauncherStarter.startLauncherThen(paramContext, new DeleteShortcutTask(this, paramContext));
  }

  public void disableDefaultFloatBallSetting()
  {
    FloatBall.InstanceHolder.instance.disableDefault();
  }

  public void enableDefaultFloatBallSetting()
  {
    FloatBall.InstanceHolder.instance.enableDefault();
  }

  public void enableShortCut(Context paramContext, boolean paramBoolean)
  {
  }

  public void forceAddGameCenterShortcut(Context paramContext)
  {
    LauncherStarter.startLauncherThen(paramContext, new ForceShortcutTask(this, paramContext));
  }

  public int getVersionCode()
  {
    return 116;
  }

  public String getVersionName()
  {
    return "V1.1.6-20181225";
  }

  public void hideFloatBallGlobal(Context paramContext)
  {
    FloatBall.InstanceHolder.instance.disableFloatBall(paramContext);
  }

  public void hideFloatBallInAct(Activity paramActivity)
  {
    FloatBall.InstanceHolder.instance.removeFloatBall();
  }

  void init(Context paramContext)
  {
    // All four actions are handled by one receiver; the registration is kept in sdkLoadReceiver.
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_SUCCESS");
    localIntentFilter.addAction("com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_FAILED");
    localIntentFilter.addAction("com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_FAILED");
    localIntentFilter.addAction("com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_SUCCESS");
    this.sdkLoadReceiver = new SdkLoadReceiver();
    paramContext.registerReceiver(this.sdkLoadReceiver, localIntentFilter);
  }

  public boolean isApklLoaded(Context paramContext)
  {
    // Loaded means loadDexClassLoader returned non-null.
    if (ApklSdkLoader.InstanceHolder.instance.loadDexClassLoader(paramContext) == null)
    {
      PromoteFiles.logDebug("apkl sdk not loaded >>");
      return false;
    }
    return true;
  }

  public boolean isMimenoSDKProcess(Context paramContext)
  {
    return ProcessChecker.isDyProcess(paramContext);
  }

  public boolean isSupport()
  {
    if (DeviceSupport.isSupported())
    {
      // The fixed locale keeps the uppercase result independent of the device locale. Example:
      // model "iuni u3" becomes "IUNI U3" and is rejected.
      if (Build.MODEL.toUpperCase(Locale.CHINA).contains("IUNI"))
        return false;
      return true;
    }
    return false;
  }

  public void registerDYSDKLoadListener(Context paramContext, DYSDKLoadListener paramDYSDKLoadListener)
  {
    this.mDYSDKLoadListener = paramDYSDKLoadListener;
  }

  public void saveAccount(Context paramContext, String account, String password)
  {
    // Credentials are stored by CooperateStorage.
    new CooperateStorage(paramContext).saveCredentials(account, password);
  }

  public void saveAccountToken(Context paramContext, String token, ThirdUserInfo userInfo)
  {
    // A null userInfo is stored as an empty string.
    saveAccountToken(paramContext, token, userInfo == null ? "" : userInfo.toJson());
  }

  public void saveAccountToken(Context paramContext, String token, String userInfo)
  {
    CooperateStorage localCooperateStorage = new CooperateStorage(paramContext);
    localCooperateStorage.saveToken(token, TextUtils.isEmpty(userInfo) ? "" : userInfo);
  }

  public void setFloatBallDefaultLocation(Context paramContext, FloatBallPos paramFloatBallPos, int y)
  {
    // x is the screen width for RIGHT and 0 for any other value, null included. Example: width
    // 1080, RIGHT, y 300 gives (1080, 300). A saved position is kept when one exists, but the user
    // position is always overwritten.
    int x = paramContext.getResources().getDisplayMetrics().widthPixels;
    if (paramFloatBallPos != FloatBallPos.RIGHT)
      x = 0;
    FloatBall.FloatConfig localFloatConfig = new FloatBall.FloatConfig(paramContext);
    Point localPoint = localFloatConfig.loadNewPosition();
    if (localPoint == null)
      localPoint = new Point(x, y);
    localFloatConfig.savePosition(localPoint);
    localFloatConfig.saveUserPosition(new Point(x, y));
  }

  public void showFloatBallGlobal(Activity paramActivity)
  {
    // Unsupported devices are ignored silently.
    if (!isSupport())
      return;
    FloatBall.InstanceHolder.instance.enableFloatBall(paramActivity);
  }

  public void showFloatBallInAct(Activity paramActivity)
  {
    if (!isSupport())
      return;
    FloatBall.InstanceHolder.instance.showFloatBall(paramActivity);
  }

  public void startMimenoCenter(Context paramContext)
  {
    // NoopGameCenterListener is passed so that startGameCenterCore takes the listener branches.
    startMimenoCenter(paramContext, new NoopGameCenterListener());
  }

  public void startMimenoCenter(Context paramContext, OnGameCenterStartListener paramOnGameCenterStartListener)
  {
    if (ShortcutChecker.isSilentShortcutNeeded(paramContext))
      createShortCutSilent(paramContext);
    // Launch type 102 marks a direct call; the floating-ball path passes 103.
    startGameCenterCore(paramContext, 102, paramOnGameCenterStartListener);
  }

  void startMimenoCenterByFloatBall(Context paramContext)
  {
    if (ShortcutChecker.isFloatBallShortcutNeeded(paramContext))
      createShortCutSilent(paramContext);
    startGameCenterCore(paramContext, 103, new NoopGameCenterListener());
  }

  public void toGameDetail(Context paramContext, String gameId)
  {
    String packageName = GameCenterPackage.getPackageName(paramContext);
    if (hasInstalledCustomApp(paramContext, packageName))
    {
      toCustomApp(paramContext, packageName);
      return;
    }
    // If the game center process already runs under the loaded class loader, the detail page opens
    // directly. Otherwise the center is started, and SdkLoadTask retries with gameId 2000 ms
    // later.
    if (ApklSdkLoader.isProcessRunning("com.mimeno.app.market", ApklSdkLoader.InstanceHolder.instance.loadDexClassLoader(paramContext)))
    {
      SdkLoader.openGameDetail(paramContext, gameId);
      return;
    }
    startMimenoCenter(paramContext);
    // Looper.myLooper() is null on a thread without a Looper, so this needs a Looper thread such
    // as the main one.
    new Handler(Looper.myLooper()).postDelayed(new SdkLoadTask(this, paramContext, gameId), 2000L);
  }

  public void tryLoadApkl(Context paramContext)
  {
    Intent localIntent = new Intent("com.mimeno.app.market.ACTION_COMMON_REQUEST_LOAD_APKL");
    // setPackage limits delivery to receivers in the host package.
    localIntent.setPackage(paramContext.getPackageName());
    paramContext.sendBroadcast(localIntent);
  }

  public void tryeLoadGameCenter(Context paramContext)
  {
    Intent localIntent = new Intent("com.mimeno.app.market.ACTION_COMMON_REQUEST_LOAD_GAME_CENTER");
    localIntent.setPackage(paramContext.getPackageName());
    paramContext.sendBroadcast(localIntent);
  }

  public void unRegisterDYSDKLoadListener(Context paramContext, DYSDKLoadListener paramDYSDKLoadListener)
  {
    this.mDYSDKLoadListener = null;
  }

  private static final class InstanceHolder
  {
    private static DYPromoteOpenApi instance = new DYPromoteOpenApi();
  }

  final class SdkLoadReceiver extends BroadcastReceiver
  {
    public final void onReceive(Context paramContext, Intent paramIntent)
    {
      // Intents whose package is unset or differs from this app are dropped, so a broadcast with
      // no explicit package is ignored.
      if ((paramContext == null) || (paramIntent == null))
        return;
      String action = paramIntent.getAction();
      String packageName = paramContext.getPackageName();
      String intentPkgName = paramIntent.getPackage();
      PromoteFiles.logDebug("PromoteSDKLoadReceiver >> packageName>" + packageName + " ,intentPackage>" + intentPkgName);
      if (!packageName.equals(intentPkgName))
      {
        PromoteFiles.logDebug("PromoteSDKLoadReceiver >> PackageName not same return");
        return;
      }
      if (TextUtils.isEmpty(action))
        return;
      boolean apklLoadedSuccess = TextUtils.equals(action, "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_SUCCESS");
      boolean centerLoadedSuccess = TextUtils.equals(action, "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_SUCCESS");
      // On either success action, an apkl success first attaches the Application. The float ball
      // and listener then react only if checkSDKLoaded passes; otherwise no callback happens.
      if ((apklLoadedSuccess) || (centerLoadedSuccess))
      {
        if (apklLoadedSuccess)
        {
          Context appContext = paramContext.getApplicationContext();
          if ((appContext instanceof Application))
            ApklSdkLoader.InstanceHolder.instance.attachApplication((Application)appContext);
        }
        if (DYPromoteOpenApi.this.checkSDKLoaded(paramContext))
        {
          Activity localActivity = ApplicationAttacher.get().getCurrentActivity();
          if ((localActivity != null) && (DYPromoteOpenApi.this.isSupport()))
            FloatBall.InstanceHolder.instance.showFloatBall(localActivity);
          if (DYPromoteOpenApi.this.mDYSDKLoadListener != null)
            DYPromoteOpenApi.this.mDYSDKLoadListener.onDYSDKLoadSuccess();
        }
      }
      else if (TextUtils.equals(action, "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_FAILED"))
      {
        // Failures report code 82 for the apkl and 81 for the game center, each only when a
        // listener is registered.
        if (DYPromoteOpenApi.this.mDYSDKLoadListener != null)
          DYPromoteOpenApi.this.mDYSDKLoadListener.onDYSDKLoadFailed(82, "apkl loaded failed");
      }
      else if ((TextUtils.equals(action, "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_FAILED")) && (DYPromoteOpenApi.this.mDYSDKLoadListener != null))
      {
        DYPromoteOpenApi.this.mDYSDKLoadListener.onDYSDKLoadFailed(81, "game center loaded failed");
      }
    }
  }
}
