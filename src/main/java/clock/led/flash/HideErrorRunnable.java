/*
 * Hides the error message with GONE, freeing its layout space, and is run on the UI thread through
 * runOnUiThread.
 */
package clock.led.flash;

import android.view.View;

final class HideErrorRunnable implements Runnable {
    final Flashlight flashlight;

    HideErrorRunnable(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void run() {
        flashlight.errorMessage.setVisibility(View.GONE);
    }
}
