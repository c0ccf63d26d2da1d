package com.mimeno.sdk.module.download.net;

import android.os.Looper;

import com.mimeno.sdk.module.Logger;
import com.mimeno.sdk.module.download.apkl.FileUtils;
import com.mimeno.sdk.module.download.request.RequestCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadExecutor {

	/**
	 * Sends the request off the main thread (on the caller's thread when that is not the main one)
	 * and hands the answer, as JSON, to the callback.
	 */
	public void execute(final RequestParams params, final RequestCallback callback) {
		Runnable send = new Runnable() {
			@Override
			public void run() {
				JSONObject answer;
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (!FileUtils.copyStream(open(params.toUrl()), body)) {
						throw new IOException("no answer");
					}
					answer = new JSONObject(body.toString("UTF-8"));
				} catch (Exception e) {
					Logger.log("download", "request failed>>" + e);
					callback.onFailure(-1, String.valueOf(e));
					return;
				}
				callback.onSuccess(answer);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(send).start();
		} else {
			send.run();
		}
	}

	/**
	 * Fetches url to target through a temporary file, so that target is only ever whole.
	 */
	public static boolean download(String url, File target) {
		File temp = new File(target.getPath() + ".tmp");
		try {
			if (FileUtils.copyStream(open(url), new FileOutputStream(temp)) && temp.renameTo(target)) {
				Logger.log("download", "fetched>>" + target);
				return true;
			}
		} catch (IOException e) {
			Logger.log("download", "download failed>>" + url + ", " + e);
		}
		temp.delete();
		return false;
	}

	private static InputStream open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
		}
		return connection.getInputStream();
	}
}
