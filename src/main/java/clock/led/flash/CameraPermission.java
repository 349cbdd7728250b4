/*
 * Checks whether the app may use the camera. On API 23 and later it combines the runtime
 * permission check with the camera app-op, and treats any denial as false.
 */
package clock.led.flash;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;

public final class CameraPermission {
    // On API 23+ this returns true only when the camera permission is granted; below that it always returns true
    public static boolean hasCameraPermission(Context ctx) {
        boolean granted = true;

        if (Build.VERSION.SDK_INT >= 23) {
            int result;

            // The check is made for this app's own process and user id.
            final int pid = android.os.Process.myPid();
            final int uid = android.os.Process.myUid();
            String pkg = ctx.getPackageName();

            // A denial at the permission level settles the result without consulting app-ops.
            if (ctx.checkPermission(Manifest.permission.CAMERA, pid, uid) == PackageManager.PERMISSION_DENIED) {
                result = PermissionChecker.PERMISSION_DENIED;
            } else {
                final String op = AppOpsManagerCompat.permissionToOp(Manifest.permission.CAMERA);
                // A permission with no app-op counts as granted once the permission check has
                // passed.
                if (op == null) {
                    result = PermissionChecker.PERMISSION_GRANTED;
                } else {
                    // Without a package name, the first package of this uid is used; a uid with no
                    // packages counts as denied.
                    if (pkg == null) {
                        final String[] packages = ctx.getPackageManager().getPackagesForUid(uid);
                        if (packages == null || packages.length <= 0) {
                            result = PermissionChecker.PERMISSION_DENIED;
                        } else {
                            pkg = packages[0];
                            // Any app-op mode other than allowed is a denial by app op.
                            result = AppOpsManagerCompat.noteProxyOp(ctx, op, pkg) != AppOpsManagerCompat.MODE_ALLOWED ? PermissionChecker.PERMISSION_DENIED_APP_OP : PermissionChecker.PERMISSION_GRANTED;
                        }
                    } else {
                        // noteProxyOp records the op use as well as checking it; any mode other
                        // than allowed counts as a denial by app-op.
                        result = AppOpsManagerCompat.noteProxyOp(ctx, op, pkg) != AppOpsManagerCompat.MODE_ALLOWED ? PermissionChecker.PERMISSION_DENIED_APP_OP : PermissionChecker.PERMISSION_GRANTED;
                    }
                }
            }

            // A denial and a denial by app op both give false here.
            if (result == PermissionChecker.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }

        }

        return granted;
    }
}
