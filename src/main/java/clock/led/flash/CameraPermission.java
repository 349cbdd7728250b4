package clock.led.flash;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;

public final class CameraPermission {
    // On API 23+ this returns true only when the camera permission is granted; below that it always returns true
    public static boolean hasCameraPermission(Context ctx) {
        boolean granted = true;

        // Below API 23 nothing is checked and the result stays true.
        if (Build.VERSION.SDK_INT >= 23) {
            final int PERMISSION_GRANTED = 0;  // = PackageManager.PERMISSION_GRANTED
            final int PERMISSION_DENIED = -1;  // = PackageManager.PERMISSION_DENIED
            final int PERMISSION_DENIED_APP_OP = -2;
            
            int result;

            final int pid = android.os.Process.myPid();
            final int uid = android.os.Process.myUid();
            String pkg = ctx.getPackageName();

            // A denied runtime permission decides the result before any app-op check.
            if (ctx.checkPermission(Manifest.permission.CAMERA, pid, uid) == PERMISSION_DENIED) {
                result = PERMISSION_DENIED;
            } else {
                final String op = AppOpsManagerCompat.permissionToOp(Manifest.permission.CAMERA);
                // A permission with no mapped app op counts as granted.
                if (op == null) {
                    result = PERMISSION_GRANTED;
                } else {
                    // With no package name, the first package sharing this uid is used; none at
                    // all counts as denied.
                    if (pkg == null) {
                        final String[] packages = ctx.getPackageManager().getPackagesForUid(uid);
                        if (packages == null || packages.length <= 0) {
                            result = PERMISSION_DENIED;
                        } else {
                            pkg = packages[0];
                            // Any app-op mode other than allowed (0) becomes -2.
                            result = AppOpsManagerCompat.noteProxyOp(ctx, op, pkg) != PERMISSION_GRANTED ? PERMISSION_DENIED_APP_OP : PERMISSION_GRANTED;
                        }
                    } else {
                        result = AppOpsManagerCompat.noteProxyOp(ctx, op, pkg) != PERMISSION_GRANTED ? PERMISSION_DENIED_APP_OP : PERMISSION_GRANTED;
                    }
                }
            }

            // Both -1 and -2 give false here.
            if (result == PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }

        }

        return granted;
    }
}
