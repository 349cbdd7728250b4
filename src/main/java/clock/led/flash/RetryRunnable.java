package clock.led.flash;

final class RetryRunnable implements Runnable {
    final Flashlight flashlight;

    RetryRunnable(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void run() {
        // Retries the torch only while the activity is live, in LED light mode, with the screen on
        // and the torch off. Otherwise it does nothing.
        if (!this.flashlight.isFinishing() && this.flashlight.mode == Flashlight.MODE_LED_LIGHT && this.flashlight.screenOn && !this.flashlight.flashBackend.isFlashOn()) {
            this.flashlight.flashBackend.requestStart("retry");
        }
    }
}
