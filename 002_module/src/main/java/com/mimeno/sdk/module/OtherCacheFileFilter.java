/*
 * Accepts ".dyCache" names other than the one given at construction, so storeApkToObb can delete
 * stale backups; each name it checks is logged.
 */
package com.mimeno.sdk.module;

import java.io.File;
import java.io.FilenameFilter;

final class OtherCacheFileFilter implements FilenameFilter {
	private final String toFileName;

	OtherCacheFileFilter(String toFileName) {
		this.toFileName = toFileName;
	}

	@Override
	public boolean accept(File dir, String filename) {
		Logger.log("download",
				"storeApkToAndroidObb>>onFinish>dyCacheList>> name = "
						+ filename + " ,toFileName = " + toFileName);
		return filename.endsWith(".dyCache") && !filename.equals(toFileName);
	}
}
