/*
 * Runs in the download module as one shared instance whose receiver answers four SDK broadcasts:
 * load the plug-in runtime, load the game center, and make a silent or a forced shortcut. Each
 * load asks the server through RequestSender and downloads only when needed. It then reports back
 * with a status broadcast limited to the app's own package. Nothing is answered until
 * registerReceivers has run.
 */
package com.mimeno.sdk.module.download.apkl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.mimeno.sdk.module.ApkCache;
import com.mimeno.sdk.module.Logger;
import com.mimeno.sdk.module.Shortcut_Creator;
import com.mimeno.sdk.module.download.meta.AppMetaData;
import com.mimeno.sdk.module.download.net.DownloadExecutor;
import com.mimeno.sdk.module.download.request.RequestCallback;
import com.mimeno.sdk.module.download.request.RequestSender;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Fetches the plug-in runtime and the newest game center APK, and tells the SDK how it went.
 */
public final class ApklLoader {
	/**
	 * The four status actions are sent back to the SDK. The four request actions below are the
	 * ones the receiver listens for.
	 */
	static final String ACTION_APKL_LOADED_SUCCESS = "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_SUCCESS";
	static final String ACTION_APKL_LOADED_FAILED = "com.mimeno.apk.promotesdk.ACTION_APKL_LOADED_FAILED";
	static final String ACTION_GAME_CENTER_LOADED_SUCCESS = "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_SUCCESS";
	static final String ACTION_GAME_CENTER_LOADED_FAILED = "com.mimeno.apk.promotesdk.ACTION_GAME_CENTER_LOADED_FAILED";
	static final String ACTION_REQUEST_LOAD_APKL = "com.mimeno.app.market.ACTION_COMMON_REQUEST_LOAD_APKL";
	static final String ACTION_REQUEST_LOAD_GAME_CENTER = "com.mimeno.app.market.ACTION_COMMON_REQUEST_LOAD_GAME_CENTER";
	static final String ACTION_CREATE_SHORT_CUT_SILENT = "com.mimeno.sdk.module.ACTION_CREATE_SHORT_CUT_SILENT";
	static final String ACTION_FORCE_CREATE_SHORT_CUT = "com.mimeno.sdk.module.ACTION_FORCE_CREATE_SHORT_CUT";

	private static final ApklLoader INSTANCE = new ApklLoader();

	/**
	 * The context last registered in. The same context again is a no-op, while a different one
	 * registers the receiver once more.
	 */
	private Context registeredIn;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REQUEST_LOAD_APKL.equals(action)) {
				checkApklUpdate(context);
			} else if (ACTION_REQUEST_LOAD_GAME_CENTER.equals(action)) {
				checkUpdate(context);
			} else if (ACTION_CREATE_SHORT_CUT_SILENT.equals(action)) {
				createShortcut(context, false);
			} else if (ACTION_FORCE_CREATE_SHORT_CUT.equals(action)) {
				createShortcut(context, true);
			}
		}
	};

	public static ApklLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers on the context it is given (the Application, whose getApplicationContext() is
	 * still null while it attaches), once.
	 */
	public synchronized void registerReceivers(Context context) {
		if (context == registeredIn) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REQUEST_LOAD_APKL);
		filter.addAction(ACTION_REQUEST_LOAD_GAME_CENTER);
		filter.addAction(ACTION_CREATE_SHORT_CUT_SILENT);
		filter.addAction(ACTION_FORCE_CREATE_SHORT_CUT);
		context.registerReceiver(receiver, filter);
		registeredIn = context;
	}

	/**
	 * Fetches the plug-in runtime when the server's differs from ours: to loadsdk-sdk.apk when
	 * there is none yet, else to loadsdk-sdk.apk.new, which the SDK promotes at its next start.
	 */
	public void checkApklUpdate(final Context context) {
		RequestSender.requestConfig(context, AppMetaData.load(context), new RequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				File apk = new File(context.getFilesDir(), "loadsdk-sdk.apk");
				File newApk = new File(context.getFilesDir(), "loadsdk-sdk.apk.new");
				// The newest local runtime is the .new file when present. If its md5 matches the
				// server's, the download is skipped through short-circuit evaluation.
				File latest = newApk.exists() ? newApk : apk;
				boolean loaded = data.optString("md5").equals(md5(latest))
						|| DownloadExecutor.download(data.optString("url"), apk.exists() ? newApk : apk);
				sendStatus(context, loaded ? ACTION_APKL_LOADED_SUCCESS : ACTION_APKL_LOADED_FAILED);
			}

			@Override
			public void onFailure(int code, String msg) {
				sendStatus(context, ACTION_APKL_LOADED_FAILED);
			}
		});
	}

	/**
	 * Asks for a game center newer than the cached one and fetches it, backed up in the obb dir.
	 */
	public void checkUpdate(final Context context) {
		final File cached = ApkCache.findCachedApk(context);
		// Sends 0 when nothing is cached, else the version parsed from the cached file's name.
		int versionCode = cached == null ? 0 : ApkCache.parseApkVersion(cached.getName());
		RequestSender.requestWithVersion(context, versionCode, AppMetaData.load(context), new RequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				File apk = new File(ApkCache.getApkRootDir(context),
						"com.mimeno.app.market_" + data.optInt("versionCode") + ".apk");
				boolean loaded = DownloadExecutor.download(data.optString("url"), apk);
				if (loaded) {
					// Only a completed download is backed up to the obb dir.
					ApkCache.storeApkToObb(context, apk);
				}
				sendStatus(context, loaded ? ACTION_GAME_CENTER_LOADED_SUCCESS : ACTION_GAME_CENTER_LOADED_FAILED);
			}

			@Override
			public void onFailure(int code, String msg) {
				// a special status says there is nothing newer than the cached one
				boolean loaded = ApkCache.isSpecialStatus(code) && cached != null;
				sendStatus(context, loaded ? ACTION_GAME_CENTER_LOADED_SUCCESS : ACTION_GAME_CENTER_LOADED_FAILED);
			}
		});
	}

	/**
	 * The silent shortcut is made once, marked in the .dyShortcutFlag prefs that the SDK reads;
	 * the forced one each time.
	 */
	private void createShortcut(Context context, boolean force) {
		// MODE_MULTI_PROCESS makes the prefs reload from disk when another process has written
		// them.
		SharedPreferences flags = context.getSharedPreferences(".dyShortcutFlag", Context.MODE_MULTI_PROCESS);
		if (!force && flags.getBoolean("key_shortcut_created", false)) {
			return;
		}
		File apk = ApkCache.findCachedApk(context);
		// With no cached APK nothing is sent and the flag stays unset, so a later silent request
		// can still make the shortcut.
		if (apk == null) {
			Logger.log("download", "no game center apk for the shortcut");
			return;
		}
		String icon = new File(apk.getParentFile(), "com.mimeno.app.market.jpg").getAbsolutePath();
		ApkCache.createShortcutIntent(context, icon, Shortcut_Creator.GAME_CENTER_NAME, apk.getAbsolutePath());
		// The flag is also set after a forced shortcut, which stops later silent requests. commit
		// writes it synchronously.
		flags.edit().putBoolean("key_shortcut_created", true).commit();
	}

	private static String md5(File file) {
		try {
			// A missing file or a read error gives an empty string instead of an exception.
			return file.exists() ? FileUtils.md5(new FileInputStream(file)) : "";
		} catch (IOException e) {
			return "";
		}
	}

	private static void sendStatus(Context context, String action) {
		Logger.log("download", "status>>" + action);
		Intent intent = new Intent(action);
		// Restricting delivery to the app's own package keeps the status out of other apps'
		// receivers.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
