/*
 * Puts the game center shortcut on the home screen: createShortcut turns a request intent's name,
 * icon path, APK path and launch type into an install-shortcut broadcast. launchIntent builds the
 * intent the shortcut opens, aimed at the host app's proxy launcher.
 */
package com.mimeno.sdk.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Puts the game center's shortcut on the home screen.
 */
public final class Shortcut_Creator {
	public static final String GAME_CENTER_NAME = "游戏中心";

	private final Context context;

	public Shortcut_Creator(Context context) {
		this.context = context;
	}

	/**
	 * @param shortcut the extras that ApkCache.createShortcutIntent puts
	 */
	public void createShortcut(Intent shortcut) {
		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second shortcut of the same name.
		install.putExtra("duplicate", false);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.getStringExtra("short_cut_name"));
		// decodeFile gives null for a missing or unreadable image, and the shortcut is then sent
		// without an icon.
		Bitmap icon = BitmapFactory.decodeFile(shortcut.getStringExtra("short_cut_icon_path"));
		if (icon != null) {
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		}
		// The launch type defaults to 1 when the request carries none.
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(context,
				shortcut.getStringExtra("short_cut_apkpath"), shortcut.getIntExtra("short_cut_type", 1)));
		context.sendBroadcast(install);
	}

	/**
	 * What the shortcut opens: the game center APK through the SDK's proxy launcher.
	 */
	public static Intent launchIntent(Context context, String apkPath, int launchType) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		// The proxy launcher is named by string in the host's own package, so it resolves only
		// where the host app declares that activity.
		launch.setClassName(context.getPackageName(), "com.bradevan.sdk.ApklProxyLauncher");
		launch.putExtra("apkpath", apkPath);
		launch.putExtra("packagename", "com.mimeno.app.market");
		launch.putExtra("hostpackagename", context.getPackageName());
		launch.putExtra("launchType", launchType);
		return launch;
	}
}
