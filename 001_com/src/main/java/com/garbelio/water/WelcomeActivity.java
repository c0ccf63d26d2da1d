/*
 * Hosts the app's launch screen in a WebView and connects its JavaScript to native code. onCreate
 * checks phone-state and storage permissions, then initView loads either the welcome page or the
 * login page, using the "extra_data" intent extra as the redirect. A WebViewClient keeps https
 * pages on WEB_HOST inside the view, sends other links to outside apps, and shows or hides a
 * load-failure panel. Page scripts then call JSInterface to store and read tokens in the
 * "water_sp" preferences, open the main screen, or start the game-center SDK.
 */
package com.garbelio.water;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.mimeno.api.promotesdk.DYPromoteOpenApi;
import com.mimeno.api.promotesdk.OnGameCenterStartListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Intent extra key that openNewWindow uses to pass the page URL on to the next activity.
     */
    private static final String WEB_URL = "web_url";
    private static final String TAG = "WelcomeActivity";
    /**
     * shouldOverrideUrlLoading compares against this host exactly, so subdomains do not match.
     */
    private static final String WEB_HOST = "app.vendor.example";
    private static final String HAS_NEW_VERSION_URL = "http://app.vendor.example/water/app/login/checkAppVersion.action";
    private static final String DOWNLOAD_REQUEST_URL = "http://app.vendor.example/download.jsp";
    private WebView mWeb;
    private boolean mHasStarted;
    private String mData;
    private AlertDialog mDialog;
    private RequestQueue mQueue;
    private ProgressDialog mPbDialog;
    private DownloadQueue mDownloadQueue;
    private int mDownloadProgress;
    private View mLoadFailed;
    private ImageView mRefreshBtn;
    /**
     * Assigned at the end of initView from the private "water_sp" file; the bridge's token methods
     * read and write it.
     */
    private SharedPreferences mSp;
    /**
     * saveToken, saveChiguaToken and both getters share this key, so each save replaces whatever
     * the other stored.
     */
    private static final String WATER_LOGIN_TOKEN = "WATER_LOGIN_TOKEN";
    private static final String WATER_THIRD_PLATFORM_TOKEN = "WATER_THRID_PLATFORM_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        final String data = getIntent().getStringExtra("extra_data");
        // If all three permissions are already held, the request is skipped; otherwise initView
        // runs from the request's success callback, and the failure callback closes the activity.
        if (!AndPermission.hasPermission(this, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AndPermission.with(this)
                    .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                            initView(data);
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            finish();
                        }
                    })
                    .start();
        } else {
            initView(data);
        }
    }

    private void initView(String data) {
        mWeb = findViewById(R.id.welcome_web);
        mLoadFailed = findViewById(R.id.load_failed);
        mRefreshBtn = findViewById(R.id.refresh_btn);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload is queued on the WebView's message queue rather than run inside the
                // click handler.
                mWeb.post(new Runnable() {
                    @Override
                    public void run() {
                        mWeb.reload();
                    }
                });

            }
        });

        // A null or empty extra selects the welcome page; otherwise the extra is appended as is,
        // so "abc" gives login.action?REDIRECT_URL=abc.
        mWeb.loadUrl(TextUtils.isEmpty(data) ? "https://app.vendor.example/water/app/login/welcome.action" :
                "https://app.vendor.example/water/app/login/login.action?REDIRECT_URL=" + data);
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page scripts see the bridge as window.JSInterface and can call only its
        // @JavascriptInterface methods.
        mWeb.addJavascriptInterface(new JSInterface(), "JSInterface");
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the vendor's own pages are loaded beside the bridge; others open outside
                Uri uri = Uri.parse(url);
                if ("https".equals(uri.getScheme()) && WEB_HOST.equals(uri.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // If no installed app handles the URI, the exception is swallowed and the
                        // tap does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                // Returning true in both branches tells the WebView not to load the URL itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides the failure panel at the start of every load, including one started by the
                // refresh button.
                mLoadFailed.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload also reports failures of subresources, so a failed image or script
                // shows the panel even when the page itself loaded.
                mLoadFailed.setVisibility(View.VISIBLE);
            }
        });
        // Reads the same extra as onCreate and keeps it in a field so openNewWindow can pass it
        // on.
        mData = getIntent().getStringExtra("extra_data");
        mSp = getSharedPreferences("water_sp", MODE_PRIVATE);
    }

    public class JSInterface {

        @JavascriptInterface
        public void openNewWindow(String url) {
            // Starts whichever activity is registered for this action string, then finishes this
            // one so Back does not return here.
            Intent intent = new Intent("com.garbelio.water.main");
            intent.putExtra(WEB_URL, url);
            intent.putExtra("extra_data", mData);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void saveToken(String token) {
            // commit writes synchronously, unlike the apply used by the other two save methods.
            mSp.edit().putString(WATER_LOGIN_TOKEN, token).commit();
        }

        @JavascriptInterface
        public String getToken() {
            // Returns an empty string when no token has been saved.
            return mSp.getString(WATER_LOGIN_TOKEN, "");
        }

        @JavascriptInterface
        public void openGameCenter() {

            // Without storage access, the user is sent to this app's system settings page instead
            // of the SDK starting.
            if (!DYPromoteOpenApi.hasRWExternalStoragePermission(WelcomeActivity.this)) {
                Toast.makeText(WelcomeActivity.this, "缺少读写sdcard权限,请先设置权限", Toast
                        .LENGTH_SHORT).show();
                Intent intentSetting = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intentSetting.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intentSetting);
                return;
            }

            if (!DYPromoteOpenApi.get().isSupport()) {
                Toast.makeText(WelcomeActivity.this, "当前设备不支持", Toast.LENGTH_SHORT).show();
                return;
            }
            DYPromoteOpenApi.get().startMimenoCenter(WelcomeActivity.this, new
                    OnGameCenterStartListener() {
                        @Override
                        public void onSuccess() {
                            Log.d("点游", "启动成功");
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            // Only codes 3 and 4 show a toast; every failure, these included, is
                            // logged with its code and message.
                            if (errorCode == 3 || errorCode == 4) {
                                Toast.makeText(WelcomeActivity.this, "初始化未完成",
                                        Toast.LENGTH_SHORT).show();
                            }
                            Log.d("点游", "errorCode>>" + errorCode + ",errorMsg" + errorMsg);
                        }
                    });
        }

        @JavascriptInterface
        public void saveChiguaToken(String token) {
            Log.d(TAG, "saveChiguaToken");
            // apply queues the write and returns before it reaches disk.
            mSp.edit().putString(WATER_LOGIN_TOKEN, token).apply();
        }

        @JavascriptInterface
        public String getChiguaToken() {
            return mSp.getString(WATER_LOGIN_TOKEN, "");
        }

        // Hands the third-party account token to the game-center SDK and keeps a local copy
        @JavascriptInterface
        public void saveChiguaAccountToken(String accountToken, String userinfo) {
            DYPromoteOpenApi.get().saveAccountToken(WelcomeActivity.this, accountToken, userinfo);
            Log.d(TAG, "saveAccountToken");
            // Kept under its own key, so it does not overwrite the login token that the other save
            // methods write.
            mSp.edit().putString(WATER_THIRD_PLATFORM_TOKEN, accountToken).apply();
        }
    }
}
