package nils.visualisator5000;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions exist from Android 6; below it every permission in the manifest is granted.
 */
public class PermissionsHelper {
	public static int checkSelfPermission(Activity activity, String permission)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return activity.checkSelfPermission(permission);
		return PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			activity.requestPermissions(permissions, requestCode);
	}
}
