/*
 * Wraps finish so closing the activity can be posted and run later.
 */
package clock.led.flash;

final class FinishRunnable implements Runnable {
    final Flashlight flashlight;

    FinishRunnable(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void run() {
        this.flashlight.finish();
    }
}
