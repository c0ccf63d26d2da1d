/*
 * Finds a cached market APK on external storage, and keeps a backup copy of it under the app's OBB
 * directory. findCachedApk first scans the ".dyApk" folder returned by getApkRootDir, using
 * findLatestApk and parseApkVersion to pick the highest numbered APK. If that folder has none, it
 * copies a ".dyCache" backup from the ".dyGameCenter" folder back into the ".dyApk" folder,
 * dropping the suffix. storeApkToObb does the reverse: it writes a ".dyCache" copy, then deletes
 * every other ".dyCache" file so only the new backup stays. The remaining static helpers cover
 * closing streams, deleting a file, reading the IMEI and building a shortcut intent.
 */
package com.mimeno.sdk.module;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mimeno.sdk.module.download.apkl.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ApkCache {

	/**
	 * Returns null when neither folder yields a file, or when restoring the backup copy fails.
	 */
	public static File findCachedApk(Context context) {
		String targetDirPath = getApkRootDir(context);

		File fileDir = new File(targetDirPath);
		if (fileDir.exists()) {
			String[] files = fileDir.list();
			if (files != null && files.length > 0) {
				List<String> readyFiles = new ArrayList<String>();
				// Only names shaped like "com.mimeno.app.market_181.apk" qualify; any other file
				// in the folder is ignored.
				for (String name : files) {
					if (name.startsWith("com.mimeno.app.market")
							&& name.endsWith(".apk")) {
						readyFiles.add(name);
					}
				}
				if (!readyFiles.isEmpty()) {
					String latestApk = findLatestApk(readyFiles);
					return new File(targetDirPath, latestApk);
				}
			}
		}

		// 从 obb 目录下的备份中恢复
		String androidObbPath = getGameCenterDir(context);
		File gameCenterDir = new File(androidObbPath);
		if (gameCenterDir.exists()) {
			// File.list gives no guaranteed order, so the backup taken below is the first one the
			// platform lists.
			String[] allList = gameCenterDir.list(new CacheFileFilter());
			if (allList != null && allList.length > 0) {
				// 默认只有一个apk
				File fromFile = new File(androidObbPath, allList[0]);
				String fromPath = fromFile.getAbsolutePath();
				// Example: "com.mimeno.app.market_181.apk.dyCache" becomes
				// "com.mimeno.app.market_181.apk", the name the first scan looks for.
				String apkFileName = fromFile.getName().replace(".dyCache", "");
				File targetFile = new File(targetDirPath, apkFileName);
				String toPath = targetFile.getAbsolutePath();

				Logger.log("download",
						"restoreApkFromAndroidObb>>from =" + fromPath + ",to = "
								+ toPath);
				boolean copyToOBBResult = FileUtils.copyFile(fromPath, toPath);
				if (copyToOBBResult) {
					return targetFile;
				}
			}
		}
		return null;
	}

	/**
	 * Linear scan for the highest version; on a tie the earlier name is kept, and names that don't
	 * parse count as -1. Example: [_100.apk, _181.apk, _150.apk] gives the _181 file.
	 */
	private static String findLatestApk(List<String> files) {
		String result = files.get(0);
		if (files.size() == 1) {
			return result;
		}
		int version = parseApkVersion(result);
		for (String name : files) {
			int readyVersion = parseApkVersion(name);
			if (readyVersion > version) {
				version = readyVersion;
				result = name;
			}
		}
		return result;
	}

	/**
	 * apk格式:com.mimeno.app.market_181.apk
	 */
	public static int parseApkVersion(String name) {
		// Takes the text between the first "_" and the last ".apk". Example:
		// "com.mimeno.app.market_181.apk" yields "181" and so 181, while "x_beta.apk" yields -1. A
		// digit string too large for an int makes Integer.parseInt throw NumberFormatException.
		int suffix = name.lastIndexOf(".apk");
		String verStr = name.substring(name.indexOf("_") + 1, suffix);
		if (TextUtils.isDigitsOnly(verStr)) {
			return Integer.parseInt(verStr);
		}
		return -1;
	}

	/**
	 * Returns "" instead of null when the OBB path is unavailable, and callers test for that.
	 * Otherwise it creates the ".dyGameCenter" folder on every call.
	 */
	private static String getGameCenterDir(Context context) {
		String obbPath = ObbUtils.getObbPath(context, "app_apklroot");
		if (obbPath == null) {
			return "";
		}
		String androidObbPath = obbPath + File.separator + ".dyGameCenter";
		FileUtils.createDir(androidObbPath);
		return androidObbPath;
	}

	public static void storeApkToObb(Context context, File apk) {
		String androidObbPath = getGameCenterDir(context);
		if (TextUtils.isEmpty(androidObbPath)) {
			return;
		}
		String fromPath = apk.getAbsolutePath();
		String apkFileName = apk.getName() + ".dyCache";
		File targetFile = new File(androidObbPath, apkFileName);
		String toPath = targetFile.getAbsolutePath();
		Logger.log("download",
				"storeApkToAndroidObb>>from =" + fromPath + ",to = " + toPath);
		boolean copyToOBBResult = FileUtils.copyFile(fromPath, toPath);
		Logger.log("download", "storeApkToAndroidObb>>onFinish>copyToOBBResult>>"
				+ copyToOBBResult);
		// Older backups are removed only after the new copy succeeds, so a failed copy leaves the
		// previous backup in place.
		if (copyToOBBResult) {
			// 删除除了新的以外的文件
			File otherCacheDir = new File(androidObbPath);
			String[] dyCacheList = otherCacheDir
					.list(new OtherCacheFileFilter(apkFileName));
			Logger.log("download",
					"storeApkToAndroidObb>>onFinish>dyCacheList>>"
							+ copyToOBBResult);
			if (dyCacheList != null && dyCacheList.length > 0) {
				for (String other : dyCacheList) {
					FileUtils.deleteFile(new File(androidObbPath, other));
				}
			}
		}
	}

	/**
	 * Renames the file to its path plus the current time in milliseconds, then deletes the renamed
	 * file. If the rename fails, nothing is deleted.
	 */
	public static void deleteFileSafely(File file) {
		File del = new File(file.getAbsolutePath() + System.currentTimeMillis());
		boolean rename = file.renameTo(del);
		if (rename) {
			del.delete();
		}
	}

	/**
	 * Skips null entries and only logs an IOException, so one failing close does not stop the rest
	 * from being closed.
	 */
	public static void closeAll(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isSpecialStatus(int responseCode) {
		return responseCode == 9001
				|| responseCode == 5;
	}

	/**
	 * Builds "<external storage>/OBB/<package>/app_apklroot/.dyApk" and creates it. It sets the
	 * parent folder to mode 711, which gives the owner full access and lets others only traverse.
	 * Each call also rewrites the version file through createVersionDir.
	 */
	public static String getApkRootDir(Context context) {
		String path = ObbUtils.createVersionDir(context, "app_apklroot");
		String filePath = path + File.separator + ".dyApk";
		FileUtils.chmod(path, "711");
		FileUtils.createDir(filePath);
		return filePath;
	}

	/**
	 * Returns "" when context is null or when getDeviceId throws, for example when the phone-state
	 * permission is missing; the exception is only logged.
	 */
	public static String getDeviceImei(Context context) {
		String deviceId = "";
		if(context!=null){
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				deviceId = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deviceId;
	}

	/**
	 * setPackage limits the intent to this app. Shortcut_Creator is handed the intent before it is
	 * returned.
	 */
	public static Intent createShortcutIntent(Context context, String iconpath,
											  String gamename, String apkpath) {
		Intent shortcut = new Intent();
		shortcut.setAction("com.mimeno.sdk.module.Action_CREATE_SHORTCUT");
		shortcut.putExtra("short_cut_apkpath", apkpath);
		shortcut.putExtra("short_cut_icon_path", iconpath);
		shortcut.putExtra("short_cut_name", gamename);
		shortcut.putExtra("short_cut_type", 1);
		shortcut.setPackage(context.getPackageName());
		Shortcut_Creator creator = new Shortcut_Creator(context);
		creator.createShortcut(shortcut);
		return shortcut;
	}

}
