package clock.led.flash;

/**
 * Feeds torch events to the screen. Failures refresh the UI only before the first success. Turning
 * on clears firstAttempt and hides the error message.
 */
final class FlashlightTorchListener implements TorchListener {
    final CameraTorch owner;

    FlashlightTorchListener(CameraTorch owner) {
        this.owner = owner;
    }

    @Override
    public final void onTorchFailed() {
        if (owner.firstAttempt) {
            owner.flashlight.postUiUpdate();
        }
    }

    @Override
    public final void onTorchStateChanged(boolean newState) {
        if (newState) {
            owner.firstAttempt = false;
            owner.flashlight.runOnUiThread(new HideViewRunnable(owner.flashlight));
        }
    }
}
