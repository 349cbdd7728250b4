package clock.led.flash;

import android.view.View;

final class StartClickListener implements View.OnClickListener {
    final Flashlight flashlight;

    StartClickListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onClick(View view) {
        // The camera torch path needs both Marshmallow and the camera permission. Otherwise
        // toggleCamera runs.
        if (Flashlight.isMarshmallow() && CameraPermission.hasCameraPermission(flashlight)) {
            flashlight.startCameraFlash();
        } else {
            flashlight.toggleCamera();
        }
    }
}
