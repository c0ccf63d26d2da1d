package com.mimeno.sdk.module.download.request;

import org.json.JSONObject;

/**
 * The config answer: where the plug-in runtime is and its md5.
 */
final class ConfigCallback extends VersionedCallback {

	ConfigCallback(RequestCallback callback) {
		super(callback);
	}

	@Override
	boolean isComplete(JSONObject data) {
		return data.has("url") && data.has("md5");
	}
}
