/*
 * Accepts only file names ending in ".dyCache", used to list backup APK copies.
 */
package com.mimeno.sdk.module;

import java.io.File;
import java.io.FilenameFilter;

public final class CacheFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".dyCache");
	}
}
