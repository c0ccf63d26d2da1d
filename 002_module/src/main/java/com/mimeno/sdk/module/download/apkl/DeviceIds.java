/*
 * Derives device identifiers: getDeviceId returns the Android ID, or an empty string when unset.
 * getDeviceCode hashes that ID together with the maker and model through FileUtils.md5.
 */
package com.mimeno.sdk.module.download.apkl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.ByteArrayInputStream;

public final class DeviceIds {

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * md5 of the device id with the maker and model
	 */
	public static String getDeviceCode(Context context) {
		String seed = getDeviceId(context) + Build.MANUFACTURER + Build.MODEL;
		return FileUtils.md5(new ByteArrayInputStream(seed.getBytes()));
	}
}
