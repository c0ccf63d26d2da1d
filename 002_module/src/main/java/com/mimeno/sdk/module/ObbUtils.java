/*
 * Resolves two storage paths. One is a subfolder of the app's OBB directory. The other is a folder
 * under "OBB/<package>" on the external storage root, which is created and given a ".sdk_version"
 * file holding "113".
 */
package com.mimeno.sdk.module;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.mimeno.sdk.module.download.apkl.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class ObbUtils {

	/**
	 * @param context
	 * @param folder : obb 目录下的子目录名
	 * @return 子目录路径，obb 目录不可读写时返回 null
	 */
	public static String getObbPath(Context context,String folder) {
		String path = null;
		File filesDir = context.getObbDir();
		if (filesDir != null && filesDir.canRead()
				&& filesDir.canWrite()) {
			String absolutePath = filesDir.getAbsolutePath();
			// Example: with an OBB dir of ".../obb/pkg/app_apklroot/x" and folder "app_apklroot",
			// the result is cut to ".../obb/pkg/app_apklroot". Without such a match, the folder is
			// appended.
			if (absolutePath.contains(folder)) {
				// 路径中已含该目录,截取到该目录为止
				int endIndex = absolutePath.indexOf(folder)
						+ folder.length();
				path = absolutePath.substring(0, endIndex);
			} else {
				path = filesDir + File.separator + folder;
			}
		}
		return path;
	}
	

	/**
	 * 获取外部存储 OBB/包名 下的目录，创建该目录并写入 sdk 版本文件
	 * 
	 * @param context
	 * @param folder
	 * @return 目录路径
	 */
	public static String createVersionDir(Context context, String folder) {
		String path = "";
		// If the storage root is null, the path begins with the separator and sits under "/OBB".
		File fileRoot = Environment.getExternalStorageDirectory();
		if (fileRoot != null) {
			path = fileRoot.getAbsolutePath();
		}
		path = path + File.separator + "OBB" + File.separator
				+ context.getPackageName() + File.separator + folder;
		FileUtils.createDir(path);
		try {
			if (!TextUtils.isEmpty(path)) {
				File versionFile = new File(path, ".sdk_version");
				FileOutputStream fos = null;
				try {
					String sdkver = "113";
					// Overwrites the marker on every call. Failures are only logged, and the path
					// is returned whether or not the folder or file was written.
					fos = new FileOutputStream(versionFile);
					fos.write(sdkver.getBytes("UTF-8"));
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						FileUtils.closeQuietly(fos);
					}
				}
			}
		} catch (Exception e) {
		}

		return path;
	}
	
}
