/*
 * Keeps autofocus running in a loop. Each finished focus pass, successful or not, starts another
 * one on the same camera while a camera is open.
 */
package clock.led.flash;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback {
    final CameraFlash cameraFlash;

    AutoFocusListener(CameraFlash cameraFlash) {
        this.cameraFlash = cameraFlash;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        try {
            // Holding the shared lock keeps a release from happening between the null check and
            // the autoFocus call.
            synchronized (this.cameraFlash.lock) {
                if (this.cameraFlash.camera != null) {
                    this.cameraFlash.camera.autoFocus(this);
                }
            }
        } catch (Exception e) {
            // A failure is reported and ends the loop, since no further pass is started.
            ErrorReporter.instance.reportError("autofocus", e);
        }
    }
}
