package com.mimeno.loadsdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the plug-in runtime ("apkl" SDK) that the app downloads as loadsdk-sdk.apk
 * and reaches by reflection through a DexClassLoader; the real one runs the game center APK inside
 * the app. This one keeps what it is told, so that later calls answer from it, and runs nothing.
 */
public final class ApklRuntime {
	public static Application attachedApplication;
	/** package name to the APK it was launched from */
	public static final Map<String, String> launched = new LinkedHashMap<String, String>();
	public static final List<String> openedDetails = new ArrayList<String>();

	public static void attach(Application application) {
		attachedApplication = application;
	}

	public static boolean launch(Context context, String apkPath, String packageName, int launchType) {
		if (apkPath == null || !new File(apkPath).isFile()) {
			return false;
		}
		Log.i("ApklRuntime", "launch " + packageName + " from " + apkPath + ", type " + launchType);
		launched.put(packageName, apkPath);
		return true;
	}

	public static boolean isProcessRunning(String packageName) {
		return launched.containsKey(packageName);
	}

	public static void openGameDetail(Context context, String gameId) {
		Log.i("ApklRuntime", "game detail " + gameId);
		openedDetails.add(gameId);
	}
}
