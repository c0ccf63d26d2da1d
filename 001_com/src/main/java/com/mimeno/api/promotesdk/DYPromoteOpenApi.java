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
  static final String ACTION_APKL_LOADED_FAILED = "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_FAILED";
  static final String ACTION_APKL_LOADED_SUCCESS = "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_SUCCESS";
  static final String ACTION_CREATE_SHORT_CUT_SILENT = "com.mimeno.sdk.module.ACTION_CREATE_SHORT_CUT_SILENT";
  static final String ACTION_FORCE_CREATE_SHORT_CUT = "com.mimeno.sdk.module.ACTION_FORCE_CREATE_SHORT_CUT";
  static final String ACTION_GAME_CENTER_LOADED_FAILED = "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_FAILED";
  static final String ACTION_GAME_CENTER_LOADED_SUCCESS = "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_SUCCESS";
  static final String EXTRA_KEY_ERRORMSG = "errorMsg";
  private DYSDKLoadListener mDYSDKLoadListener;
  private SdkLoadReceiver sdkLoadReceiver;

  private DYPromoteOpenApi()
  {
    Log.i("mimeno", "PromoteSDK:V1.1.6-20181225,116");
  }

  private void createShortCutSilent(Context paramContext)
  {
    LauncherStarter.startLauncherThen(paramContext, new SilentShortcutTask(this, paramContext));
  }

  public static DYPromoteOpenApi get()
  {
    return InstanceHolder.instance;
  }

  private boolean hasInstalledCustomApp(Context paramContext, String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      List<PackageInfo> localList = paramContext.getPackageManager().getInstalledPackages(0);
      if (localList != null)
      {
        Iterator<PackageInfo> localIterator = localList.iterator();
        while (localIterator.hasNext())
        {
          ApplicationInfo localApplicationInfo = localIterator.next().applicationInfo;
          // only non-system apps count
          if (((ApplicationInfo.FLAG_SYSTEM & localApplicationInfo.flags) <= 0) && (localApplicationInfo.packageName.equals(paramString)))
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

  private boolean startMimenoInner(Context paramContext, String paramString1, String paramString2, String paramString3, int paramInt)
  {
    try
    {
      Intent localIntent = new Intent();
      localIntent.putExtra("apkpath", paramString1);
      localIntent.putExtra("packagename", "com.mimeno.app.market");
      localIntent.putExtra("show-loading", true);
      localIntent.putExtra("show-loading-image", paramString3);
      localIntent.putExtra("orientation", false);
      localIntent.putExtra("hostpackagename", paramContext.getPackageName());
      localIntent.putExtra("launchType", paramInt);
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

  private void startGameCenterCore(Context paramContext, int paramInt, OnGameCenterStartListener paramOnGameCenterStartListener)
  {
    if (FileUtils.isCalledTooOften())
      return;
    String str = GameCenterPackage.getPackageName(paramContext);
    if (hasInstalledCustomApp(paramContext, str))
    {
      toCustomApp(paramContext, str);
      return;
    }
    int i;
    String str1;
    if ((isSupport()) || (paramOnGameCenterStartListener == null))
    {
      Context localContext1 = paramContext.getApplicationContext();
      if ((localContext1 instanceof Application))
      {
        Application localApplication = (Application)localContext1;
        ApklSdkLoader.InstanceHolder.instance.attachApplication(localApplication);
        if ((ApklSdkLoader.InstanceHolder.instance.loadDexClassLoader(localApplication) == null) && (paramOnGameCenterStartListener != null))
        {
          tryLoadApkl(localContext1);
          paramOnGameCenterStartListener.onFail(3, "apkl未初始化完毕");
          return;
        }
      }
      Context localContext3 = paramContext.getApplicationContext();
      File localFile = PromoteFiles.restoreApkFromObb(localContext3);
      if ((localFile == null) || (!localFile.exists()))
      {
        Log.i("mimeno", "未初始化成功>>" + localFile);
        if (paramOnGameCenterStartListener != null)
        {
          tryeLoadGameCenter(localContext3);
          paramOnGameCenterStartListener.onFail(4, "游戏中心未初始化完毕");
        }
        return;
      }
      PromoteFiles.logDebug("游戏中心 path>>" + localFile);
      File localFile1 = new File(localContext3.getFilesDir(), "mimeno_bkg_land.png");
      String str2 = localFile1.getAbsolutePath();
      if (!localFile1.exists())
        FileUtils.copyAssetToFile(localContext3, "mimeno_bkg_land.png", str2);
      File localFile2 = new File(localContext3.getFilesDir(), "mimeno_bkg_portrait.png");
      String str3 = localFile2.getAbsolutePath();
      if (!localFile2.exists())
        FileUtils.copyAssetToFile(localContext3, "mimeno_bkg_portrait.png", str3);
      File localFile3 = new File(localFile.getParentFile(), "com.mimeno.app.market.jpg");
      if (!localFile3.exists())
        FileUtils.copyAssetToFile(localContext3, "mimeno_bkg_portrait.png", localFile3.getAbsolutePath());
      boolean bool = startMimenoInner(localContext3, localFile.getAbsolutePath(), str2, str3, paramInt);
      if (paramOnGameCenterStartListener == null)
        return;
      if (bool)
      {
        paramOnGameCenterStartListener.onSuccess();
        return;
      }
      str1 = "ProxyLauncher启动失败";
      i = 5;
    }
    else
    {
      i = !DeviceSupport.isSupported() ? 1 : 2;
      str1 = "设备或系统不兼容";
    }
    paramOnGameCenterStartListener.onFail(i, str1);
  }

  private void toCustomApp(Context paramContext, String paramString)
  {
    Intent localIntent = paramContext.getPackageManager().getLaunchIntentForPackage(paramString);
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
    File localFile = PromoteFiles.restoreApkFromObb(paramContext);
    if ((localFile != null) && (localFile.exists()))
      return isApklLoaded(paramContext);
    PromoteFiles.logDebug("dycenter apk not loaded >>" + localFile);
    return false;
  }

  public void deleteGameCenterShortcut(Context paramContext)
  {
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

  public void saveAccount(Context paramContext, String paramString1, String paramString2)
  {
    new CooperateStorage(paramContext).saveCredentials(paramString1, paramString2);
  }

  public void saveAccountToken(Context paramContext, String paramString, ThirdUserInfo paramThirdUserInfo)
  {
    saveAccountToken(paramContext, paramString, paramThirdUserInfo == null ? "" : paramThirdUserInfo.toJson());
  }

  public void saveAccountToken(Context paramContext, String paramString1, String paramString2)
  {
    CooperateStorage localCooperateStorage = new CooperateStorage(paramContext);
    localCooperateStorage.saveToken(paramString1, TextUtils.isEmpty(paramString2) ? "" : paramString2);
  }

  public void setFloatBallDefaultLocation(Context paramContext, FloatBallPos paramFloatBallPos, int paramInt)
  {
    int i = paramContext.getResources().getDisplayMetrics().widthPixels;
    if (paramFloatBallPos != FloatBallPos.RIGHT)
      i = 0;
    FloatBall localFloatBall = FloatBall.InstanceHolder.instance;
    FloatBall.FloatConfig localFloatConfig = new FloatBall.FloatConfig(paramContext);
    Point localPoint = localFloatConfig.loadNewPosition();
    if (localPoint == null)
      localPoint = new Point(i, paramInt);
    localFloatConfig.savePosition(localPoint);
    localFloatConfig.saveUserPosition(new Point(i, paramInt));
  }

  public void showFloatBallGlobal(Activity paramActivity)
  {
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
    startMimenoCenter(paramContext, new NoopGameCenterListener());
  }

  public void startMimenoCenter(Context paramContext, OnGameCenterStartListener paramOnGameCenterStartListener)
  {
    if (ShortcutChecker.isSilentShortcutNeeded(paramContext))
      createShortCutSilent(paramContext);
    startGameCenterCore(paramContext, 102, paramOnGameCenterStartListener);
  }

  void startMimenoCenterByFloatBall(Context paramContext)
  {
    if (ShortcutChecker.isFloatBallShortcutNeeded(paramContext))
      createShortCutSilent(paramContext);
    startGameCenterCore(paramContext, 103, new NoopGameCenterListener());
  }

  public void toGameDetail(Context paramContext, String paramString)
  {
    String str = GameCenterPackage.getPackageName(paramContext);
    if (hasInstalledCustomApp(paramContext, str))
    {
      toCustomApp(paramContext, str);
      return;
    }
    if (ApklSdkLoader.isProcessRunning("com.mimeno.app.market", ApklSdkLoader.InstanceHolder.instance.loadDexClassLoader(paramContext)))
    {
      SdkLoader.openGameDetail(paramContext, paramString);
      return;
    }
    startMimenoCenter(paramContext);
    new Handler(Looper.myLooper()).postDelayed(new SdkLoadTask(this, paramContext, paramString), 2000L);
  }

  public void tryLoadApkl(Context paramContext)
  {
    Intent localIntent = new Intent("com.mimeno.app.market.ACTION_COMMON_REQUEST_LOAD_APKL");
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
      if ((paramContext == null) || (paramIntent == null))
        return;
      String str = paramIntent.getAction();
      String str1 = paramContext.getPackageName();
      String searchPackage = paramIntent.getPackage();
      PromoteFiles.logDebug("PromoteSDKLoadReceiver >> packageName>" + str1 + " ,intentPackage>" + searchPackage);
      if (!str1.equals(searchPackage))
      {
        PromoteFiles.logDebug("PromoteSDKLoadReceiver >> PackageName not same return");
        return;
      }
      if (TextUtils.isEmpty(str))
        return;
      boolean bool1 = TextUtils.equals(str, "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_SUCCESS");
      boolean bool2 = TextUtils.equals(str, "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_SUCCESS");
      if ((bool1) || (bool2))
      {
        if (bool1)
        {
          Context localContext = paramContext.getApplicationContext();
          if ((localContext instanceof Application))
            ApklSdkLoader.InstanceHolder.instance.attachApplication((Application)localContext);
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
      else if (TextUtils.equals(str, "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_FAILED"))
      {
        if (DYPromoteOpenApi.this.mDYSDKLoadListener != null)
          DYPromoteOpenApi.this.mDYSDKLoadListener.onDYSDKLoadFailed(82, "apkl loaded failed");
      }
      else if ((TextUtils.equals(str, "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_FAILED")) && (DYPromoteOpenApi.this.mDYSDKLoadListener != null))
      {
        DYPromoteOpenApi.this.mDYSDKLoadListener.onDYSDKLoadFailed(81, "game center loaded failed");
      }
    }
  }
}
