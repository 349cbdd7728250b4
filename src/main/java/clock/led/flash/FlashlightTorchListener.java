package clock.led.flash;

/**
 * Feeds torch events to the screen. Failures show the error message only before the first success. Turning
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
            owner.flashlight.showErrorMessage();
        }
    }

    @Override
    public final void onTorchStateChanged(boolean newState) {
        if (newState) {
            owner.firstAttempt = false;
            owner.flashlight.runOnUiThread(new HideErrorRunnable(owner.flashlight));
        }
    }
}
