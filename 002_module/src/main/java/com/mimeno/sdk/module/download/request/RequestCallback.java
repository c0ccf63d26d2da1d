package com.mimeno.sdk.module.download.request;

import org.json.JSONObject;

public interface RequestCallback {

	void onSuccess(JSONObject data);

	/**
	 * @param code the server's status code, -1 when the network failed
	 */
	void onFailure(int code, String msg);
}
