/*
 * Relays system torch callbacks for the owner's camera id into CameraTorch and ignores other
 * cameras. A mode change marks the torch available and updates torchMode under the owner's
 * monitor, notifying listeners only when the value differs, so a change setTorch already reported
 * is not sent twice. Availability changes go out as what 2, which reaches no listener method.
 */
package clock.led.flash;

import android.hardware.camera2.CameraManager;
import android.text.TextUtils;

final class TorchModeCallback extends CameraManager.TorchCallback {
    final CameraTorch owner;

    TorchModeCallback(CameraTorch owner) {
        this.owner = owner;
    }

    @Override
    public final void onTorchModeUnavailable(String cameraId) {
        if (TextUtils.equals(cameraId, owner.cameraId)) {
            setTorchFlag(false);
        }
    }

    @Override
    public final void onTorchModeChanged(String cameraId, boolean enabled) {
        boolean changed = true;
        if (TextUtils.equals(cameraId, owner.cameraId)) {
            setTorchFlag(true);
            synchronized (owner) {
                if (owner.torchMode == enabled) {
                    changed = false;
                }
                owner.torchMode = enabled;
            }
            if (changed) {
                owner.notifyListeners(1, enabled);
            }
        }
    }

    private void setTorchFlag(boolean enabled) {
        boolean changed;
        synchronized (owner) {
            changed = owner.torchOn != enabled;
            owner.torchOn = enabled;
        }
        if (changed) {
            owner.notifyListeners(2, enabled);
        }
    }
}
