package com.garbelio.water;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bradevan.sdk.ApklProxyLauncher;
import com.mimeno.loadsdk.ApklRuntime;
import com.mimeno.sdk.module.ApkCache;
import com.mimeno.server.DownloadServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's start, under Robolectric as its host: the stand-in download server on the manifest's
 * address, then the manifest's Application and the launcher activity, the way Android starts them.
 * It prints what the screen shows and what the SDK did, and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static HttpServer server;

    @BeforeClass
    public static void startDownloadServer() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        Matcher address = Pattern.compile("SERVER_URL\"\\s+android:value=\"http://localhost:(\\d+)").matcher(manifest);
        address.find();
        File folder = Files.createTempDirectory("download-server").toFile();
        zip(new File(folder, "com.mimeno.app.market_120.apk"), "AndroidManifest.xml", "lib/armeabi-v7a/libcenter.so");
        zip(new File(folder, "loadsdk-sdk.apk"), "classes.dex");
        server = DownloadServer.start(folder, Integer.parseInt(address.group(1)));
        say("download server on http://localhost:" + address.group(1) + " serving " + Arrays.toString(folder.list()));
    }

    @AfterClass
    public static void stopDownloadServer() {
        server.stop(0);
    }

    private static void zip(File file, String... entries) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes());
            }
        }
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }

    @Test
    public void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        say("Application " + app.getClass().getName() + " started the SDK; its download module runs");
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 300 && sent.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sent.clear();
            for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if (intent.getAction().contains("_LOADED_")) {
                    sent.add(intent.getAction().replaceAll(".*ACTION_", ""));
                }
            }
        }
        say("download module said: " + sent);
        File runtime = new File(app.getFilesDir(), "loadsdk-sdk.apk");
        say("plug-in runtime: " + runtime + (runtime.exists() ? " (" + runtime.length() + " bytes)" : " missing"));
        say("game center APK: " + ApkCache.findCachedApk(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        say("the user grants phone and storage permissions; the launcher activity starts");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        WebView web = welcome.findViewById(R.id.welcome_web);
        say("WelcomeActivity loads " + shadowOf(web).getLastLoadedUrl());
        say("views: welcome_web " + shown(web) + ", load_failed " + shown(welcome.findViewById(R.id.load_failed)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(welcome.getWindowManager())).getViews();
        say("float ball: " + (windows.size() > 1 ? "shown, " + windows.get(windows.size() - 1).getClass().getSimpleName() : "not shown"));

        say("the page calls JSInterface.openGameCenter()");
        ((WelcomeActivity.JSInterface) shadowOf(web).getJavascriptInterface("JSInterface")).openGameCenter();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (intent.getAction().endsWith("INSTALL_SHORTCUT")) {
                say("home screen shortcut: " + intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        Intent launch = shadowOf(app).getNextStartedActivity();
        if (launch == null || launch.getComponent() == null) {
            say("game center not started: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        say("started " + launch.getComponent().getClassName() + " with " + launch.getStringExtra("apkpath"));
        ApklProxyLauncher launcher = Robolectric.buildActivity(ApklProxyLauncher.class, launch).setup().get();
        say("plug-in runtime launched " + ApklRuntime.launched + " for " + ApklRuntime.attachedApplication);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        say("proxy launcher finished: " + launcher.isFinishing());
    }
}
