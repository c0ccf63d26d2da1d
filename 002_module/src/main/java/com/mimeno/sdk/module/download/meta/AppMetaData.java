package com.mimeno.sdk.module.download.meta;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mimeno.sdk.module.download.request.DownloadInit;

/**
 * The com.mimeno.game.api.* meta-data of the host's AndroidManifest.xml.
 */
public final class AppMetaData {
	public String appId;
	public String channelSid;
	public String versionId;
	public String acceptId;
	/** the download server's address */
	public String serverUrl;

	public static AppMetaData load(Context context) {
		Bundle bundle = null;
		try {
			bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		AppMetaData meta = new AppMetaData();
		meta.appId = get(bundle, "com.mimeno.game.api.APP_ID");
		meta.channelSid = get(bundle, "com.mimeno.game.api.CHANNEL_SID");
		meta.versionId = get(bundle, "com.mimeno.game.api.VERSION_ID");
		meta.acceptId = get(bundle, "com.mimeno.game.api.ACCEPT_ID");
		meta.serverUrl = get(bundle, "com.mimeno.game.api.SERVER_URL");
		DownloadInit.init(meta.serverUrl);
		return meta;
	}

	// numeric values come as Integer
	private static String get(Bundle bundle, String key) {
		Object value = bundle == null ? null : bundle.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
