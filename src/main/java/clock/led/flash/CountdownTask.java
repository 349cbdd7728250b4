package clock.led.flash;

final class CountdownTask implements Runnable {
    final Flashlight flashlight;

    CountdownTask(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    // Reschedules itself every second until the counter reaches zero; -1000 stops it
    @Override
    public final void run() {
        // Each run posts itself again and then decrements, so a counter of 3 runs four times (3,
        // 2, 1, 0) and ends at -1.
        if (this.flashlight.countdown != -1000) {
            if (this.flashlight.countdown != 0) {
                this.flashlight.uiHandler.postDelayed(this, 1000);
            }
            this.flashlight.countdown = this.flashlight.countdown - 1;
        }
    }
}
