package com.garbelio.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private WelcomeActivity open(Intent intent) {
        shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.welcome_web);
    }

    private WelcomeActivity.JSInterface bridge(WelcomeActivity activity) {
        return (WelcomeActivity.JSInterface) shadowOf(web(activity)).getJavascriptInterface("JSInterface");
    }

    @Test
    public void loadsTheWelcomePageOrTheLoginPageWithItsRedirect() {
        assertEquals("https://app.vendor.example/water/app/login/welcome.action",
                shadowOf(web(open(new Intent()))).getLastLoadedUrl());
        Intent redirect = new Intent().putExtra("extra_data", "https://app.vendor.example/water/home");
        assertEquals("https://app.vendor.example/water/app/login/login.action?REDIRECT_URL=https://app.vendor.example/water/home",
                shadowOf(web(open(redirect))).getLastLoadedUrl());
    }

    @Test
    public void deniedPermissionsCloseTheScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        permission.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void loadErrorShowsTheRefreshButtonWhichReloads() {
        WelcomeActivity welcome = open(new Intent());
        WebView web = web(welcome);
        View loadFailed = welcome.findViewById(R.id.load_failed);
        assertEquals(View.GONE, loadFailed.getVisibility());

        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://app.vendor.example/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.VISIBLE, loadFailed.getVisibility());

        welcome.findViewById(R.id.refresh_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://app.vendor.example/", null);
        assertEquals(View.GONE, loadFailed.getVisibility());
    }

    @Test
    public void onlyTheVendorsPagesLoadBesideTheBridgeOthersOpenOutside() {
        WebView web = web(open(new Intent()));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.vendor.example/water/home"));
        assertEquals("https://app.vendor.example/water/home", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page"));
        assertEquals("https://app.vendor.example/water/home", shadowOf(web).getLastLoadedUrl());
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/page", outside.getDataString());
    }

    @Test
    public void bridgeKeepsTokensAndHandsTheAccountTokenToTheSdk() {
        WelcomeActivity.JSInterface bridge = bridge(open(new Intent()));
        bridge.saveToken("login-1");
        assertEquals("login-1", bridge.getToken());
        bridge.saveChiguaToken("chigua-2");
        assertEquals("chigua-2", bridge.getChiguaToken());

        bridge.saveChiguaAccountToken("account-3", "{\"userId\":\"7\"}");
        assertEquals("account-3", app.getSharedPreferences("water_sp", 0).getString("WATER_THRID_PLATFORM_TOKEN", null));
        assertEquals("account-3", app.getSharedPreferences(".dyCooperate", 0).getString("token", null));
        assertEquals("{\"userId\":\"7\"}", app.getSharedPreferences(".dyCooperate", 0).getString("user_info", null));
    }

    @Test
    public void openNewWindowShowsTheMainScreenWithTheUrl() {
        WelcomeActivity welcome = open(new Intent().putExtra("extra_data", "from-push"));
        bridge(welcome).openNewWindow("https://app.vendor.example/water/main");
        assertTrue(welcome.isFinishing());

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("from-push", main.getStringExtra("extra_data"));
        String screen = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), screen);
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        WebView page = (WebView) ((ViewGroup) mainActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://app.vendor.example/water/main", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void openGameCenterWithoutStorageSendsTheUserToTheAppSettings() {
        WelcomeActivity welcome = open(new Intent());
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge(welcome).openGameCenter();

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.garbelio.water", settings.getDataString());
        assertEquals("缺少读写sdcard权限,请先设置权限", ShadowToast.getTextOfLatestToast());
    }
}
