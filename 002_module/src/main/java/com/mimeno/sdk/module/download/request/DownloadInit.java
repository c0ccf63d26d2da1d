package com.mimeno.sdk.module.download.request;

/**
 * The server's request URLs, from the address that AppMetaData reads.
 */
public final class DownloadInit {
	private static String serverUrl = "";

	public static void init(String url) {
		serverUrl = url == null ? "" : url.replaceAll("/+$", "");
	}

	public static String getVersionUrl() {
		return serverUrl + "/api/version";
	}

	public static String getConfigUrl() {
		return serverUrl + "/api/config";
	}

	public static String getAppInfoUrl() {
		return serverUrl + "/api/appinfo";
	}
}
