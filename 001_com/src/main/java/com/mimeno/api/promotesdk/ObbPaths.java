/*
 * Builds directory paths for SDK files: one under the app's OBB folder, and one under external
 * storage that is also created and stamped with a version file.
 */
package com.mimeno.api.promotesdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class ObbPaths {

	/**
	 * 获取当前应用obb目录下的子目录路径
	 *
	 * @return 子目录路径，若obb目录不存在或不可读写则返回null
	 */
	public static String getObbSubDir(Context ctx, String dir) {
		String targetDir;

		File obb = ctx.getObbDir();
		if (obb != null && obb.canRead() && obb.canWrite()) {
			final String obbDir = obb.getAbsolutePath();
			// Cuts the path after the first occurrence of dir, so OBB path "/s/Android/obb/pkg"
			// with dir "obb" gives "/s/Android/obb"; otherwise dir is appended.
			if (obbDir.contains(dir)) {
				targetDir = obbDir.substring(0, obbDir.indexOf(dir) + dir.length());
			} else {
				targetDir = obb + File.separator + dir;
			}

		} else {
			targetDir = null;
		}

		return targetDir;
	}

	public static String getExternalObbDir(Context ctx, String dir) {
		String targetDir;

		File extDir = Environment.getExternalStorageDirectory();

		// With no external storage the path starts at the separator, as "/OBB/<package>/<dir>".
		String prefix = extDir == null ? "" : extDir.getAbsolutePath();

		targetDir = prefix + File.separator + "OBB" + File.separator + ctx.getPackageName() + File.separator + dir;

		// Directory and file errors are swallowed; the path is returned either way.
		try {
			if (!TextUtils.isEmpty(targetDir)) {
				// 在目录中记录SDK版本号
				new File(targetDir).mkdirs();
				FileUtils.writeString(new File(targetDir,
						".sdk_version").getAbsolutePath(), "116");
			}
		} catch (Exception e) {
		}

		return targetDir;
	}
}
