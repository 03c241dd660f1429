/*
 * Checks, and optionally requests, the Bluetooth and fine-location runtime permissions. It returns
 * 1 when they are missing, 2 when they are held or not checked, and 3 when a request was started.
 */
package app.util2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils
{
    public static int checkBluetoothPermissions(Activity activity, boolean requestIfNeeded, int requestCode)
    {
        int ret = 1;

        if (activity == null) return 1;

        // The scan, advertise and connect permissions exist from API 31; older versions report 2
        // without any check.
        if (Build.VERSION.SDK_INT < 31) return 2;

        String[] permissions = new String[]
                {
                        android.Manifest.permission.BLUETOOTH,
                        android.Manifest.permission.BLUETOOTH_SCAN,
                        android.Manifest.permission.BLUETOOTH_ADVERTISE,
                        android.Manifest.permission.BLUETOOTH_CONNECT,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                };

        ret = 2;    // we 'have' bluetooth permissions, but this might get changed in the loop

        for (String permission : permissions)
        {
            if (activity.checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED)
            {
                if (!requestIfNeeded)
                {
                    ret = 1;
                }
                else
                {
                    // The first missing permission triggers one request for the whole set; the
                    // answer arrives later through the activity's permission-result callback with
                    // requestCode.
                    activity.requestPermissions(permissions, requestCode);
                    ret = 3;    // request permission
                }
                break;
            }

        }

        return ret;
    }


}
