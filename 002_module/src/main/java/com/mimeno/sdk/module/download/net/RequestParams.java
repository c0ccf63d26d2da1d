package com.mimeno.sdk.module.download.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestParams {
	private final String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams(String url) {
		this.url = url;
	}

	public void put(String key, String value) {
		params.put(key, value == null ? "" : value);
	}

	String toUrl() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() == 0 ? "?" : "&")
					.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return url + query;
	}
}
