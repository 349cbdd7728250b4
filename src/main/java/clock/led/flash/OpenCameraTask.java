package clock.led.flash;

import android.os.AsyncTask;

final class OpenCameraTask extends AsyncTask {
    final CameraFlash cameraFlash;

    OpenCameraTask(CameraFlash cameraFlash) {
        this.cameraFlash = cameraFlash;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        return Boolean.valueOf(this.cameraFlash.openCamera());
    }
    @Override
    protected final void onPostExecute(Object result) {
        // After a failed open, startInternal tries one more open itself.
        if (((Boolean) result).booleanValue()) {
            this.cameraFlash.startInternal(true);
        } else {
            this.cameraFlash.startInternal(false);
        }
        // notOpened stays true until a camera has opened once; until then the host is asked to
        // refresh its UI.
        if (this.cameraFlash.notOpened) {
            this.cameraFlash.host.postUiUpdate();
        }
    }
}
