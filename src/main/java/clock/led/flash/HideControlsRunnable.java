package clock.led.flash;

/**
 * Wraps hideControls so the call can be posted to a handler or thread.
 */
final class HideControlsRunnable implements Runnable {
    final Flashlight flashlight;

    HideControlsRunnable(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void run() {
        Flashlight.hideControls(flashlight);
    }
}
