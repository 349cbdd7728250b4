/*
 * Receives torch failures and on/off state changes from CameraTorch.
 */
package clock.led.flash;

public interface TorchListener {
    void onTorchFailed();

    void onTorchStateChanged(boolean newState);
}
