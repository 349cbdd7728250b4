package clock.led.flash;

import android.view.View;

/**
 * Hides the error message with GONE, so it also leaves the layout.
 */
final class HideViewRunnable implements Runnable {
    final Flashlight flashlight;

    HideViewRunnable(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void run() {
        flashlight.errorMessage.setVisibility(View.GONE);
    }
}
