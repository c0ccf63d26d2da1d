package com.mimeno.sdk.module.download.request;

import org.json.JSONObject;

/**
 * The app's record on the server.
 */
final class AppInfoCallback extends VersionedCallback {

	AppInfoCallback(RequestCallback callback) {
		super(callback);
	}

	@Override
	boolean isComplete(JSONObject data) {
		return data.has("appId");
	}
}
