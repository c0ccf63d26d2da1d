/*
 * Entry point for the download flow. It takes a Context as its first argument and stops if that is
 * null, if the device is below API 14, or if the model name contains "IUNI". It then reads
 * manifest meta-data only to warn about missing ids, and hands control to the ApklLoader singleton
 * to register receivers and run two update checks.
 */
package com.mimeno.sdk.module.download;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mimeno.sdk.module.Logger;
import com.mimeno.sdk.module.download.meta.AppMetaData;
import com.mimeno.sdk.module.download.apkl.ApklLoader;

import java.util.Locale;

public class MimenoDownloader {
	public static void execute(Object... args) {
		// Throws ClassCastException if the first argument is not a Context, and
		// ArrayIndexOutOfBoundsException if no arguments are passed.
		Context context = (Context) args[0];

		if (context == null) {
			Logger.log("download", "download: context is null  ");
			return;
		}
		 
		// 判断当前系统版本号，Android 4.0 及以上可用
		boolean isSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		// IUNI 机型不可用
		isSupport = isSupport
				&& !Build.MODEL.toUpperCase(Locale.CHINA).contains("IUNI");

		if (!isSupport) {
			Log.i("mimeno", "download:当前设备不支持启动游戏中心");
			return;
		}
		Log.i("mimeno", "downloadSDK:V1.1.3-20180723,113");
		// The meta-data values are used here only for warnings. A load failure is logged and does
		// not stop the flow, so the loader calls below still run without any configuration.
		try {
			//读取 meta_data 中的配置值
			AppMetaData appMetaData = AppMetaData.load(context);
			String channelSid = appMetaData.channelSid;
			String versionId = appMetaData.versionId;
			String appId = appMetaData.appId;
			String acceptId = appMetaData.acceptId;
			if(TextUtils.isEmpty(appId)){
				Log.w("mimeno",
						"no found meta_data com.mimeno.game.api.APP_ID in your AndroidManifest.xml ");
			}
			if(TextUtils.isEmpty(channelSid)){
				Log.w("mimeno",
						"no found meta_data com.mimeno.game.api.CHANNEL_SID in your AndroidManifest.xml ");
			}
			if(TextUtils.isEmpty(versionId)){
				Log.w("mimeno",
						"no found meta_data com.mimeno.game.api.VERSION_ID in your AndroidManifest.xml ");
			}
			if(TextUtils.isEmpty(acceptId)){
				Log.w("mimeno",
						"no found meta_data com.mimeno.game.api.ACCEPT_ID in your AndroidManifest.xml ");
			}

		} catch (Exception e) {
			Log.w("mimeno",
					"no found meta_data com.mimeno.game.api.APP_ID in your AndroidManifest.xml ",
					e);
		}
		// These three calls run on every execute call and go to the same singleton instance.
		ApklLoader.getInstance().registerReceivers(context);
		ApklLoader.getInstance().checkApklUpdate(context);
		ApklLoader.getInstance().checkUpdate(context);
	}
}
