package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Host stand-in for the device's storage volumes, which Robolectric lists as none, so that
 * Context.getObbDir() gives null there where a phone gives Android/obb/PACKAGE: the one volume is
 * Robolectric's external storage directory. Named in robolectric.properties.
 */
@Implements(className = "android.os.Environment$UserEnvironment", isInAndroidSdk = false)
public class ShadowUserEnvironment {

	@Implementation
	protected File[] getExternalDirs() {
		return new File[]{Environment.getExternalStorageDirectory()};
	}
}
