/*
 * Makes the error message view visible, wrapped as a Runnable so it can be posted to the UI
 * thread.
 */
package clock.led.flash;

import android.view.View;

final class ShowErrorRunnable implements Runnable {
    final Flashlight flashlight;

    ShowErrorRunnable(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void run() {
        flashlight.errorMessage.setVisibility(View.VISIBLE);
    }
}
