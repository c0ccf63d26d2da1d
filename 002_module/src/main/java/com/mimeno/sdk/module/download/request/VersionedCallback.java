package com.mimeno.sdk.module.download.request;

import com.mimeno.sdk.module.ApkCache;
import com.mimeno.sdk.module.Logger;

import org.json.JSONObject;

/**
 * Reads the server's answer {"code":..,"msg":..,"data":{..}}: code 0 with a complete data hands
 * data on, any other code its failure (ApkCache.isSpecialStatus codes: nothing to fetch).
 */
class VersionedCallback implements RequestCallback {
	private final RequestCallback callback;

	VersionedCallback(RequestCallback callback) {
		this.callback = callback;
	}

	boolean isComplete(JSONObject data) {
		return data.has("versionCode") && data.has("url");
	}

	@Override
	public final void onSuccess(JSONObject answer) {
		int code = answer.optInt("code", -1);
		JSONObject data = answer.optJSONObject("data");
		if (code == 0 && data != null && isComplete(data)) {
			callback.onSuccess(data);
			return;
		}
		if (ApkCache.isSpecialStatus(code)) {
			Logger.log("download", "nothing to fetch>>" + answer.optString("msg"));
		}
		callback.onFailure(code, answer.optString("msg"));
	}

	@Override
	public final void onFailure(int code, String msg) {
		callback.onFailure(code, msg);
	}
}
