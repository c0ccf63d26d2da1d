/*
 * Builds and sends three server requests: version, config and app info. Each fills RequestParams
 * for a URL taken from DownloadInit and adds the shared app and device fields through
 * fillCommonParams. It then passes the parameters to a new DownloadExecutor, with a callback that
 * wraps the caller's RequestCallback.
 */
package com.mimeno.sdk.module.download.request;

import android.content.Context;
import android.os.Build;

import com.mimeno.sdk.module.ApkCache;
import com.mimeno.sdk.module.download.meta.AppMetaData;
import com.mimeno.sdk.module.download.apkl.DeviceIds;
import com.mimeno.sdk.module.download.net.DownloadExecutor;
import com.mimeno.sdk.module.download.net.RequestParams;

/**
 * @description: 请求类
 */

public final class RequestSender {

	/**
	 * 带版本号的请求
	 */
	public static void requestWithVersion(Context context, int versionCode, AppMetaData appMetaData, RequestCallback requestCallback) {
		RequestParams params = new RequestParams(DownloadInit.getVersionUrl());
		params.put("versionCode", versionCode + "");
		params.put("deviceType", "1");
		fillCommonParams(context, params,appMetaData);
		new DownloadExecutor().execute(params, new VersionedCallback(requestCallback));
	}

	/**
	 * 配置请求
	 */
	public static void requestConfig(Context context, AppMetaData appMetaData, RequestCallback requestCallback) {
		RequestParams params = new RequestParams(DownloadInit.getConfigUrl());
		params.put("deviceType", "1");
		fillCommonParams(context, params,appMetaData);
		new DownloadExecutor().execute(params, new ConfigCallback(requestCallback));
	}

	public static void requestAppInfo(Context context, AppMetaData appMetaData, RequestCallback requestCallback) {
		RequestParams params = new RequestParams(DownloadInit.getAppInfoUrl());

		// fillCommonParams adds appId and spUserId again, taken from the same metadata fields.
		params.put("appId", appMetaData.appId);
		params.put("spUserId", appMetaData.channelSid);
		params.put("appVersionId", appMetaData.versionId);
		fillCommonParams(context, params,appMetaData);
		new DownloadExecutor().execute(params, new AppInfoCallback(requestCallback));
	}

	/**
	 * appMetaData must be non-null because it is read first. The fields that need a Context are
	 * skipped when ctx is null, while the Build-based fields are always added. Appending "" turns
	 * a null channelSid or acceptId into the text "null".
	 */
	private static void fillCommonParams(Context ctx, RequestParams params ,AppMetaData appMetaData) {
		//填充应用信息参数
		params.put("appId", appMetaData.appId);
		params.put("channel_sid", appMetaData.channelSid);
		params.put("version_id", appMetaData.versionId);
		params.put("spUserId", appMetaData.channelSid + "");
		params.put("acceptId", appMetaData.acceptId + "");

		//填充设备信息参数
		if (ctx != null) {
			params.put("device_imei", ApkCache.getDeviceImei(ctx));
			params.put("deviceId", DeviceIds.getDeviceId(ctx));
			params.put("deviceCode", DeviceIds.getDeviceCode(ctx));
			params.put("packageName", ctx.getPackageName());
		}
		params.put("deviceModel", String.valueOf(Build.MODEL));
		params.put("deviceOSVersion", String.valueOf(Build.VERSION.SDK_INT));
		params.put("hardware", String.valueOf(Build.HARDWARE.trim()));
		// Example: manufacturer "ABC", model "X 1.5" and SDK 28 give "ABC_X_1_5_28", since dots
		// and spaces become underscores.
		params.put("mobileModel",
				String.valueOf(Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT).replace(".", "_").replace(" ", "_"));

		params.put("downloadSDKVersion", "113");
		// Build.VERSION.SDK is the API level as a string, so this matches deviceOSVersion.
		params.put("systemVersion", Build.VERSION.SDK);
		params.put("systemVersionRelease", Build.VERSION.RELEASE);
		params.put("deviceType", "1");
	}
}
