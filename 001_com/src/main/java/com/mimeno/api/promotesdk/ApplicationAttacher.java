/*
 * A singleton that hooks a host Application's lifecycle. attachBaseContext runs the setup
 * sequence: update the loaded SDK, ensure components, copy images, load a dex class loader,
 * schedule the launcher service, register receivers, install a crash handler and activity
 * callbacks, then initialize DYPromoteOpenApi. Each InDyProcess variant delegates to its plain
 * counterpart; the attach variant first swaps the Application's base context by reflection and
 * installs MultiDex. mApp is set only by attachBaseContext, so onCreate does nothing until attach
 * has run. The activity callbacks track the resumed activity and show or remove the floating ball.
 */
package com.mimeno.api.promotesdk;

import com.mimeno.api.promotesdk.component.ComponentChecker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class ApplicationAttacher
{
  /**
   * Weak so a finished activity can still be collected; getCurrentActivity yields null both before
   * the first resume and after collection.
   */
  private WeakReference<Activity> currentActivity;
  LauncherReceiver launcherReceiver = new LauncherReceiver();
  Application mApp = null;

  private ApplicationAttacher()
  {
  }

  private void catchException()
  {
    // Replaces the process-wide default handler; the handler installed before this call is not
    // kept by this line.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
  }

  private void checkComponent()
  {
    File localFile1 = new File(this.mApp.getFilesDir(), "loadsdk-sdk.apk.new");
    File localFile2 = new File(this.mApp.getFilesDir(), "loadsdk-sdk.apk");
    // Components are ensured only when neither the pending ".new" apk nor the current apk exists
    // in the files directory, as on a fresh install.
    if ((!localFile1.exists()) && (!localFile2.exists()))
      ComponentChecker.ensureComponents(this.mApp);
  }

  private void copyGameCenterBkg(Context paramContext)
  {
    // Each asset is copied only if its target is absent, so existing files are never overwritten;
    // any exception silently ends the remaining copies.
    try
    {
      File landBkg = new File(paramContext.getFilesDir(), "mimeno_bkg_land.png");
      String landBkgPath = landBkg.getAbsolutePath();
      if (!landBkg.exists())
        FileUtils.copyAssetToFile(paramContext, "mimeno_bkg_land.png", landBkgPath);
      File portraitBkg = new File(paramContext.getFilesDir(), "mimeno_bkg_portrait.png");
      String portraitBkgPath = portraitBkg.getAbsolutePath();
      if (!portraitBkg.exists())
        FileUtils.copyAssetToFile(paramContext, "mimeno_bkg_portrait.png", portraitBkgPath);
      String apkDir = PromoteFiles.prepareApkDir(paramContext);
      // prepareApkDir may return null or empty; then the icon copy is skipped.
      if (!TextUtils.isEmpty(apkDir))
      {
        File iconFile = new File(apkDir, "com.mimeno.app.market.jpg");
        if (!iconFile.exists())
          FileUtils.copyAssetToFile(paramContext, "mimeno_bkg_portrait.png", iconFile.getAbsolutePath());
      }
      return;
    }
    catch (Exception localException)
    {
    }
  }

  public static ApplicationAttacher get()
  {
    return InstanceHolder.instance;
  }

  /**
   * Runs only on API 20 and below; reflection keeps MultiDex optional at compile time. It tries
   * install(Context) first, then install(Context, boolean), and returns on the first success.
   */
  private void invokeMultiDexInstall(Application paramApplication)
  {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
    {
      Logger.logError("api level higher than 20,no need to MultiDex.install");
      return;
    }
    try
    {
      Class.forName("android.support.multidex.MultiDex").getDeclaredMethod("install", new Class[] { Context.class }).invoke(null, new Object[] { paramApplication });
      return;
    }
    catch (Exception localException1)
    {
      Logger.logErrorWithCause("invoke normal  Multidex.install(context) failed", localException1);
    }
    try
    {
      Class.forName("android.support.multidex.MultiDex").getDeclaredMethod("install", new Class[] { Context.class, Boolean.TYPE }).invoke(null, new Object[] { paramApplication, Boolean.valueOf(true) });
      return;
    }
    catch (Exception localException2)
    {
      Logger.logErrorWithCause("invoke  Multidex.install(context,boolean) failed", localException2);
    }
  }

  private void registerAttachReceiver(Application paramApplication)
  {
    if (paramApplication != null)
    {
      AttachReceiver localAttachReceiver = new AttachReceiver(this);
      IntentFilter localIntentFilter = new IntentFilter("com.mimeno.app.market.ACTION_ATTACH_APPLICATION");
      paramApplication.registerReceiver(localAttachReceiver, localIntentFilter);
    }
  }

  /**
   * Writes the Application's ContextWrapper.mBase so that calls made through the Application
   * delegate to paramContext; a failure is only logged.
   */
  private void setContextWrappermBaseField(Application paramApplication, Context paramContext)
  {
    try
    {
      Field localField = ContextWrapper.class.getDeclaredField("mBase");
      localField.setAccessible(true);
      localField.set(paramApplication, paramContext);
      return;
    }
    catch (Exception localException)
    {
      Logger.logErrorWithCause("set ContextWrapper.mBase failed", localException);
    }
  }

  /**
   * The no-argument Handler binds to the calling thread's Looper, so the caller needs one;
   * StartServiceTask runs 1000 ms later.
   */
  final void startLauncherService(Context paramContext)
  {
    if (paramContext == null)
      return;
    new Handler().postDelayed(new StartServiceTask(this, paramContext), 1000L);
  }

  private void updateLoadSDK(Context paramContext)
  {
    // Update and loader thread start only when exactly one process runs under this uid, e.g. the
    // first process of the app, not when a second process starts.
    int runningProcessNum = ProcessChecker.countProcessesByUid(paramContext, android.os.Process.myUid());
    Logger.logErrorFormat("updateLoadSDK runningProcessNum>>%s", runningProcessNum + "");
    if (runningProcessNum == 1)
    {
      ApklSdkLoader.InstanceHolder.instance.updateLoad(paramContext);
      new ApklLoaderThread(paramContext).start();
    }
  }

  /**
   * updateLoadSDK uses the parameter before mApp is assigned, while checkComponent and
   * copyGameCenterBkg read mApp, so the assignment must precede them. The launcher service is
   * scheduled here and again in onCreate.
   */
  public void attachBaseContext(Application paramApplication)
  {
    updateLoadSDK(paramApplication);
    this.mApp = paramApplication;
    checkComponent();
    copyGameCenterBkg(this.mApp);
    ApklSdkLoader.InstanceHolder.instance.loadDexClassLoader(paramApplication);
    startLauncherService(paramApplication);
    // Replaces the unregistered receiver from the field initializer with the registered one.
    this.launcherReceiver = LauncherReceiver.register(this.mApp);
    catchException();
    // registerActivityLifecycleCallbacks exists only from API 14.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      paramApplication.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    registerAttachReceiver(this.mApp);
    DYPromoteOpenApi.get().init(this.mApp);
  }

  /**
   * The base context is set first because MultiDex install and attachBaseContext reach files and
   * package data through the Application, which ContextWrapper delegates to mBase.
   */
  public void attachBaseContextInDyProcess(Application paramApplication, Context paramContext)
  {
    setContextWrappermBaseField(paramApplication, paramContext);
    invokeMultiDexInstall(paramApplication);
    attachBaseContext(paramApplication);
  }

  Activity getCurrentActivity()
  {
    if (this.currentActivity != null)
      return this.currentActivity.get();
    return null;
  }

  /**
   * Any configuration change, e.g. rotation, re-snaps the floating ball to an edge.
   */
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    FloatBall.InstanceHolder.instance.snapToEdge();
  }

  public void onConfigurationChangedInDyProcess(Configuration paramConfiguration)
  {
    onConfigurationChanged(paramConfiguration);
  }

  public void onCreate()
  {
    Logger.logDebug("MimeNoApplication.onCreate()");
    if (this.mApp != null)
      startLauncherService(this.mApp);
  }

  public void onCreateInDyProcess()
  {
    onCreate();
  }

  public void onLowMemory()
  {
  }

  public void onLowMemoryInDyProcess()
  {
    onLowMemory();
  }

  public void onTerminate()
  {
  }

  public void onTerminateInDyProcess()
  {
    onTerminate();
  }

  public void onTrimMemory()
  {
  }

  public void onTrimMemoryInDyProcess()
  {
    onTrimMemory();
  }

  private static final class InstanceHolder
  {
    static ApplicationAttacher instance = new ApplicationAttacher();
  }

  final class LifecycleCallbacks
    implements Application.ActivityLifecycleCallbacks
  {
    /**
     * While true, a qualifying resume delays showing by 2000 ms through ShowFloatBallTask, which
     * receives this callback object.
     */
    boolean firstResume = true;

    private LifecycleCallbacks()
    {
    }

    void showFloatBallIfSupported(Activity paramActivity)
    {
      // Shown only when the SDK apk and loader are present and the device passes isSupport.
      if ((DYPromoteOpenApi.get().checkSDKLoaded(paramActivity)) && (DYPromoteOpenApi.get().isSupport()))
        FloatBall.InstanceHolder.instance.showFloatBall(paramActivity);
    }

    public final void onActivityCreated(Activity paramActivity, Bundle paramBundle)
    {
    }

    public final void onActivityDestroyed(Activity paramActivity)
    {
    }

    public final void onActivityPaused(Activity paramActivity)
    {
      // Every pause removes the ball, so it is shown again only by a later resume.
      FloatBall.InstanceHolder.instance.removeFloatBall();
    }

    public final void onActivityResumed(Activity paramActivity)
    {
      // Recorded before the exclusion filter, so excluded activities also become the current
      // activity.
      ApplicationAttacher.this.currentActivity = new WeakReference<>(paramActivity);
      String activityName = paramActivity.getClass().getSimpleName();
      // the SDK's own proxy and launcher activities get no float ball
      if ((!activityName.contains("ProxyActivity$$")) && (!activityName.endsWith("ApklLauncher2")) && (!activityName.endsWith("ApklProxyLauncher")) && (!activityName.endsWith("DyWebActivity")) && (!activityName.endsWith("DyScWrapperActivity")) && (!FloatBall.InstanceHolder.instance.isDefaultDisabled()))
      {
        if (!this.firstResume)
        {
          showFloatBallIfSupported(paramActivity);
          return;
        }
        // Posted to the main looper so the ball is shown on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new ShowFloatBallTask(this, paramActivity), 2000L);
      }
    }

    public final void onActivitySaveInstanceState(Activity paramActivity, Bundle paramBundle)
    {
    }

    public final void onActivityStarted(Activity paramActivity)
    {
    }

    public final void onActivityStopped(Activity paramActivity)
    {
    }
  }
}
