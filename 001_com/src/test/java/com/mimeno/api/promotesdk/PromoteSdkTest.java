/*
 * Robolectric tests that drive the promote SDK through DYPromoteOpenApi: starting the game center,
 * opening a game detail, shortcuts, load-status listeners, the float ball, saved accounts, runtime
 * promotion on attach and process detection. All tests share the Robolectric Application. setUp
 * resets static state that outlives a test, so no test depends on another having run: the start
 * throttle's timestamp, the float ball's view and the ApklRuntime records. Helpers write small
 * files where the SDK looks for the plug-in runtime and the cached game center APK. sentActions
 * reads back the broadcasts the app has sent.
 */
package com.mimeno.api.promotesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bradevan.sdk.ApklProxyLauncher;
import com.garbelio.water.MainActivity;
import com.mimeno.loadsdk.ApklRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromoteSdkTest {
  private Application app;
  /**
   * One entry per listener callback, in call order, so a test can assert the whole sequence of
   * failure codes and successes at once.
   */
  private final List<String> results = new ArrayList<>();
  private final OnGameCenterStartListener listener = new OnGameCenterStartListener() {
    @Override
    public void onSuccess() {
      results.add("success");
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
      results.add("fail " + errorCode);
    }
  };

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Zeroing the last start time lets the first start of each test pass the throttle that drops a
    // start made right after another.
    ReflectionHelpers.setStaticField(FileUtils.class, "lastStartTime", 0L);
    FloatBall.InstanceHolder.instance.floatView = null;
    ApklRuntime.launched.clear();
    ApklRuntime.openedDetails.clear();
    ApklRuntime.attachedApplication = null;
  }

  private void putRuntime() throws Exception {
    // Only the runtime file's presence is used here. Its name matches the file
    // ApklLoader.checkApklUpdate downloads into the files dir.
    Files.write(new File(app.getFilesDir(), "loadsdk-sdk.apk").toPath(), new byte[]{'P', 'K'});
  }

  /** the download module's backup of the game center APK */
  private void putBackup() throws Exception {
    // The version 120 in the backup's name comes back in the APK the launch intent points to.
    File backups = new File(app.getObbDir(), "app_apklroot/.dyGameCenter");
    backups.mkdirs();
    Files.write(new File(backups, "com.mimeno.app.market_120.apk.dyCache").toPath(), new byte[]{'P', 'K'});
  }

  private void nextStart() {
    // Two seconds between starts keeps each start out of the throttle window, so only the
    // condition under test decides its outcome.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
  }

  private List<String> sentActions() {
    List<String> actions = new ArrayList<>();
    // Iterates a copy of the recorded broadcasts rather than the live list.
    for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
      actions.add(intent.getAction());
    }
    return actions;
  }

  @Test
  public void startGameCenterFailsUntilRuntimeAndApkAreThereThenStartsTheProxyLauncher() throws Exception {
    int sdk = Build.VERSION.SDK_INT;
    // API level 13 yields failure code 1. SDK_INT is restored right after so the later steps run
    // at the default level.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
    DYPromoteOpenApi.get().startMimenoCenter(app, listener);
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    nextStart();
    // This device model yields failure code 2, and the model is reset before the next start.
    ShadowBuild.setModel("IUNI U2");
    DYPromoteOpenApi.get().startMimenoCenter(app, listener);
    ShadowBuild.setModel("Pixel");
    nextStart();
    // With no runtime file the start fails with code 3 and broadcasts the request that ApklLoader
    // answers with checkApklUpdate.
    DYPromoteOpenApi.get().startMimenoCenter(app, listener);
    assertTrue(sentActions().contains("com.mimeno.app.market.ACTION_COMMON_REQUEST_LOAD_APKL"));
    putRuntime();
    nextStart();
    // With the runtime but no game center APK the start fails with code 4 and requests the game
    // center instead.
    DYPromoteOpenApi.get().startMimenoCenter(app, listener);
    assertTrue(sentActions().contains("com.mimeno.app.market.ACTION_COMMON_REQUEST_LOAD_GAME_CENTER"));
    putBackup();
    nextStart();
    // With both files present the start succeeds. The repeat call just after adds nothing to
    // results.
    DYPromoteOpenApi.get().startMimenoCenter(app, listener);
    // a second start right after is dropped
    DYPromoteOpenApi.get().startMimenoCenter(app, listener);
    assertEquals(List.of("fail 1", "fail 2", "fail 3", "fail 4", "success"), results);

    Intent launch = shadowOf(app).getNextStartedActivity();
    // The backup is copied into .dyApk without its .dyCache suffix. The launcher also gets a
    // loading image path and launch type 102.
    assertEquals(ApklProxyLauncher.class.getName(), launch.getComponent().getClassName());
    File apk = new File(launch.getStringExtra("apkpath"));
    assertEquals(".dyApk/com.mimeno.app.market_120.apk", apk.getParentFile().getName() + "/" + apk.getName());
    assertTrue(apk.exists());
    assertTrue(new File(launch.getStringExtra("show-loading-image")).exists());
    assertEquals(102, launch.getIntExtra("launchType", 0));
    // A successful start also asks the download module for the silent shortcut.
    assertTrue(sentActions().contains(DYPromoteOpenApi.ACTION_CREATE_SHORT_CUT_SILENT));

    // Creating the proxy launcher records the APK path in ApklRuntime and attaches the
    // Application. The launcher then finishes after one second of main-looper time.
    ApklProxyLauncher launcher = Robolectric.buildActivity(ApklProxyLauncher.class, launch).setup().get();
    assertEquals(apk.getAbsolutePath(), ApklRuntime.launched.get("com.mimeno.app.market"));
    assertEquals(app, ApklRuntime.attachedApplication);
    assertFalse(launcher.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(launcher.isFinishing());
  }

  @Test
  public void toGameDetailStartsTheCenterThenOpensTheDetail() throws Exception {
    putRuntime();
    putBackup();
    DYPromoteOpenApi.get().toGameDetail(app, "game-7");
    assertEquals(ApklProxyLauncher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // With the center not running, the detail opens only once the main looper has run for two
    // seconds after the launcher is started.
    assertTrue(ApklRuntime.openedDetails.isEmpty());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(List.of("game-7"), ApklRuntime.openedDetails);

    // with the center running, straight to the detail
    ApklRuntime.launched.put("com.mimeno.app.market", "running");
    DYPromoteOpenApi.get().toGameDetail(app, "game-8");
    assertEquals(List.of("game-7", "game-8"), ApklRuntime.openedDetails);
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void shortcutsAreAskedForAndDeletedOnce() throws Exception {
    putBackup();
    // the download module, started by the Application, answers the SDK's shortcut requests
    for (int i = 0; i < 100 && !sentActions().contains("com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_FAILED"); i++) {
      Thread.sleep(50);
    }
    DYPromoteOpenApi.get().addGameCenterShortcut(app);
    DYPromoteOpenApi.get().forceAddGameCenterShortcut(app);
    shadowOf(Looper.getMainLooper()).idle();
    // Two installs: the silent request is honoured because no shortcut flag was set yet, and the
    // forced one always is.
    assertEquals(2, Collections.frequency(sentActions(), "com.android.launcher.action.INSTALL_SHORTCUT"));
    DYPromoteOpenApi.get().deleteGameCenterShortcut(app);
    DYPromoteOpenApi.get().deleteGameCenterShortcut(app);
    List<String> actions = sentActions();
    assertTrue(actions.contains(DYPromoteOpenApi.ACTION_CREATE_SHORT_CUT_SILENT));
    assertTrue(actions.contains(DYPromoteOpenApi.ACTION_FORCE_CREATE_SHORT_CUT));
    // Of the two delete calls, only one sends an uninstall broadcast.
    assertEquals(1, Collections.frequency(actions, "com.android.launcher.action.UNINSTALL_SHORTCUT"));
    assertEquals(LauncherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void loadStatusReachesTheListenerAndShowsTheFloatBall() throws Exception {
    final List<String> loads = new ArrayList<>();
    // The listener is registered before the success broadcast arrives. With runtime and backup
    // present, the float ball then attaches to the resumed MainActivity.
    DYPromoteOpenApi.get().registerDYSDKLoadListener(app, new DYSDKLoadListener() {
      @Override
      public void onDYSDKLoadSuccess() {
        loads.add("success");
      }

      @Override
      public void onDYSDKLoadFailed(int errorCode, String errorMsg) {
        loads.add("failed " + errorCode);
      }
    });
    Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("web_url", "about:blank")).setup().get();
    putRuntime();
    putBackup();
    Intent loaded = new Intent(DYPromoteOpenApi.ACTION_GAME_CENTER_LOADED_SUCCESS).setPackage(app.getPackageName());
    app.sendBroadcast(loaded);
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(loads.contains("success"));
    FloatBall ball = FloatBall.InstanceHolder.instance;
    assertNotNull(ball.floatView);
    assertTrue(ball.floatView.isAttachedToWindow());
    assertEquals(activity, ball.floatView.getContext());
  }

  @Test
  public void floatBallDragsSnapsToTheNearerEdgeAndATapWithoutGameCenterToasts() {
    Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("web_url", "about:blank")).setup().get();
    DYPromoteOpenApi.get().showFloatBallInAct(activity);
    FloatBall ball = FloatBall.InstanceHolder.instance;
    int width = activity.getResources().getDisplayMetrics().widthPixels;
    long now = SystemClock.uptimeMillis();
    // The drag starts at the ball's own position. The move sets y to the pointer's 300.
    ball.floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, ball.layoutParams.x, ball.layoutParams.y, 0));
    ball.floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width * 0.8f, 300, 0));
    assertEquals(300, ball.layoutParams.y);
    ball.floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width * 0.8f, 300, 0));
    // Releasing at 0.8 of the width, past the middle, snaps x to the right edge. For example, a
    // width of 320 moves to 256 and snaps to 320. Both coordinates are saved in .dyFloatConfig.
    assertEquals(width, ball.layoutParams.x);
    assertEquals(width, app.getSharedPreferences(".dyFloatConfig", 0).getInt("floatX", -1));
    assertEquals(300, app.getSharedPreferences(".dyFloatConfig", 0).getInt("floatY", -1));

    ball.floatView.performClick();
    // A tap before the game center is ready shows a toast saying initialisation is not complete.
    assertEquals("初始化未完成", ShadowToast.getTextOfLatestToast());

    DYPromoteOpenApi.get().hideFloatBallGlobal(activity);
    assertNull(ball.floatView);
    // After hideFloatBallGlobal, showing the ball again in an activity no longer creates a view.
    DYPromoteOpenApi.get().showFloatBallInAct(activity);
    assertNull(ball.floatView);
  }

  @Test
  public void accountsAreKeptForTheGameCenter() {
    DYPromoteOpenApi.get().saveAccount(app, "water-user", "secret");
    ThirdUserInfo user = new ThirdUserInfo();
    user.userId = "42";
    DYPromoteOpenApi.get().saveAccountToken(app, "token-1", user);
    assertEquals("water-user", app.getSharedPreferences(".dyCooperate", 0).getString("account", null));
    assertEquals("secret", app.getSharedPreferences(".dyCooperate", 0).getString("password", null));
    assertEquals("token-1", app.getSharedPreferences(".dyCooperate", 0).getString("token", null));
    // The user info is stored as JSON of the ThirdUserInfo fields that were set.
    assertEquals("{\"userId\":\"42\"}", app.getSharedPreferences(".dyCooperate", 0).getString("user_info", null));
  }

  @Test
  public void attachingPromotesADownloadedRuntimeAndStartsTheLauncherService() throws Exception {
    // The portrait background image is expected before the test does anything, and no runtime is
    // loaded yet.
    assertTrue(new File(app.getFilesDir(), "mimeno_bkg_portrait.png").exists());
    assertFalse(DYPromoteOpenApi.get().isApklLoaded(app));
    Files.write(new File(app.getFilesDir(), "loadsdk-sdk.apk.new").toPath(), new byte[]{'P', 'K'});
    // Attaching promotes loadsdk-sdk.apk.new: afterwards the runtime counts as loaded and the .new
    // file is gone.
    ApplicationAttacher.get().attachBaseContext(app);
    assertTrue(DYPromoteOpenApi.get().isApklLoaded(app));
    assertFalse(new File(app.getFilesDir(), "loadsdk-sdk.apk.new").exists());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(LauncherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    // Running the started LauncherService's command is what attaches the Application to
    // ApklRuntime.
    Robolectric.buildService(LauncherService.class).startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(app, ApklRuntime.attachedApplication);
  }

  /** the app's one running process, as ActivityManager lists it */
  private void runOnly(String processName, int pid) {
    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(processName, pid, null);
    info.uid = Process.myUid();
    // ActivityManager then reports this single process, under this app's uid.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
  }

  @Test
  public void sdkProcessesAreTheLauncherDaemonAndPluginProcesses() {
    // The main process and :p60 are not SDK processes; :launcher and :p59 are.
    String[][] cases = {{"com.garbelio.water", "false"}, {"com.garbelio.water:launcher", "true"},
        {"com.garbelio.water:p59", "true"}, {"com.garbelio.water:p60", "false"}};
    for (String[] process : cases) {
      runOnly(process[0], Process.myPid());
      // Clearing the cached check makes each case be computed afresh from the process list.
      ReflectionHelpers.setStaticField(ProcessChecker.class, "dyProcessChecked", null);
      assertEquals(process[0], Boolean.parseBoolean(process[1]), DYPromoteOpenApi.get().isMimenoSDKProcess(app));
    }
    // The :dyService check holds only when that process's pid is the current one, so pid + 1 fails
    // and the real pid passes.
    for (int pid : new int[]{Process.myPid() + 1, Process.myPid()}) {
      runOnly("com.garbelio.water:dyService", pid);
      assertEquals(pid == Process.myPid(), ProcessChecker.isDyServiceProcess(app));
    }
  }
}
