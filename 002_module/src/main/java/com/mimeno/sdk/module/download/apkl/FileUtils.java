package com.mimeno.sdk.module.download.apkl;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * File operations of the download module; the SDK's FileUtils hands its own to these.
 */
public final class FileUtils {

	/**
	 * Writes everything left in input to out and closes both.
	 */
	public static boolean copyStream(InputStream input, OutputStream out) {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(input, out);
		}
	}

	public static boolean copyFile(String fromPath, String toPath) {
		try {
			return copyStream(new FileInputStream(fromPath), new FileOutputStream(toPath));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void createDir(String path) {
		if (!TextUtils.isEmpty(path)) {
			new File(path).mkdirs();
		}
	}

	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}

	public static void chmod(String path, String mode) {
		try {
			Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeQuietly(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * md5 of everything left in input, as lower-case hex; "" when it cannot be read.
	 */
	public static String md5(InputStream input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = input.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		} finally {
			closeQuietly(input);
		}
	}
}
