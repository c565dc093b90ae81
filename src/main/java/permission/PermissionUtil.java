/*
 * Chooses and checks the runtime permissions the app asks for: fine location always, plus
 * POST_NOTIFICATIONS from Android 13 (TIRAMISU) on. hasRequiredPermissions needs every listed
 * permission granted, and notifications can also be requested alone with request code 2025.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionUtil {

    // 위치, 알림 (13 이상)
    public static String[] requiredPermissions() {
        // On API 33 both permissions are listed and on API 32 only location, because
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public static boolean hasRequiredPermissions(Context context) {
        // Returns at the first permission not granted, so on API 33 a denied notification
        // permission makes the check false even when location is granted.
        for (String permission : requiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestNotificationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2025);
    }
}
