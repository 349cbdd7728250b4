package clock.led.flash;

/**
 * Wraps hideControls so the call can be posted to a handler or thread.
 */
final class UpdateRunnable implements Runnable {
    final Flashlight flashlight;

    UpdateRunnable(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void run() {
        Flashlight.hideControls(flashlight);
    }
}
