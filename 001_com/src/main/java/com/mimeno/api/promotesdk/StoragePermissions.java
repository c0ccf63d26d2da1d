/*
 * Reports whether external-storage read and write are both granted.
 */
package com.mimeno.api.promotesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class StoragePermissions {

	public static String[] storagePermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public static boolean hasStoragePermissions(Context context) {
		// Below Android M permissions are granted at install time, so true is returned; from M on,
		// one missing grant gives false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission: storagePermissions) {
				if (context.checkSelfPermission(permission)
						!= PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}

		return true;
	}

}
