package clock.led.flash;

import android.os.AsyncTask;

final class OpenCameraTask extends AsyncTask<Integer, Void, Boolean> {
    final CameraFlash cameraFlash;

    OpenCameraTask(CameraFlash cameraFlash) {
        this.cameraFlash = cameraFlash;
    }

    @Override
    protected final Boolean doInBackground(Integer... args) {
        return this.cameraFlash.openCamera();
    }
    @Override
    protected final void onPostExecute(Boolean result) {
        // After a failed open, startInternal tries one more open itself.
        if (result) {
            this.cameraFlash.startInternal(true);
        } else {
            this.cameraFlash.startInternal(false);
        }
        // notOpened stays true until a camera has opened once; until then the host shows its
        // error message.
        if (this.cameraFlash.notOpened) {
            this.cameraFlash.host.showErrorMessage();
        }
    }
}
