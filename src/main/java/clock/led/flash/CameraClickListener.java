package clock.led.flash;

import android.view.View;

final class CameraClickListener implements View.OnClickListener {
    final Flashlight flashlight;

    CameraClickListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onClick(View view) {
        // From Marshmallow a missing camera permission is requested first. Otherwise
        // toggleCamera runs.
        if (Flashlight.isMarshmallow() && !CameraPermission.hasCameraPermission(flashlight)) {
            Flashlight.requestCameraPermission(flashlight);
        } else {
            flashlight.toggleCamera();
        }
    }
}
