/*
 * Switches the rear camera torch through the camera2 CameraManager on API 23 and later. The
 * constructor finds the first back-facing camera, records whether it reports a flash, and
 * registers a TorchModeCallback on a private handler thread; requestStart and stopFlash then go
 * through setTorch. torchMode holds the last requested or reported state and is guarded by this
 * object's monitor, which the callback also takes. State changes and failures go to weakly held
 * TorchListener objects, and release unregisters the callback and stops the thread.
 */
package clock.led.flash;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@TargetApi(23)
public final class CameraTorch implements FlashController {
    /**
     * Weak references keep listeners from being held alive here; cleared entries are pruned in
     * notifyListeners.
     */
    private final ArrayList<WeakReference<TorchListener>> listeners = new ArrayList<>(1);
    String cameraId;
    private final CameraManager cameraManager;
    private Handler handler;
    private boolean hasFlash;
    Flashlight flashlight;

    /**
     * firstAttempt stays true until a listener sees the torch turn on. The two logged flags report
     * each failure message at most once per instance, and recovering, set on a failure, makes the
     * next successful call log a recovery and clear it.
     */
    boolean firstAttempt = true;
    boolean neverOpenedLogged = false;
    boolean openedBeforeLogged = false;
    boolean recovering = false;

    /**
     * torchOn is written only by TorchModeCallback: false when the torch becomes unavailable, true
     * on any reported mode change.
     */
    boolean torchMode;
    boolean torchOn;
    private final CameraManager.TorchCallback torchCallback = new TorchModeCallback(this);

    CameraTorch(Flashlight flashlight) {
        this.flashlight = flashlight;
        this.cameraManager = (CameraManager) flashlight.getSystemService(Context.CAMERA_SERVICE);
        initCamera(1);
        FlashlightTorchListener flashlightTorchListener = new FlashlightTorchListener(this);

        // removeListener drops cleared references before the new listener is added.
        synchronized (this.listeners) {
            removeListener(flashlightTorchListener);
            this.listeners.add(new WeakReference<>(flashlightTorchListener));
        }
    }

    private synchronized void startHandlerThread() {
        if (this.handler == null) {
            HandlerThread handlerThread = new HandlerThread("CameraFlash", -1);
            handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Returns true unless the system call throws. When val already equals torchMode nothing is
     * sent to the camera, but listeners still receive the current state. On failure torchMode
     * reverts to false and listeners get a state change of false followed by a failure.
     */
    private boolean setTorch(boolean val, String from) {
        boolean failed = false;
        synchronized (this) {
            // torchMode changes before the system call. The callback, whether it arrives during
            // the call (waiting on this monitor) or after, finds torchMode already equal and stays
            // silent, so the change is reported once, here.
            if (this.torchMode != val) {
                this.torchMode = val;
                try {
                    this.cameraManager.setTorchMode(this.cameraId, val);
                    if (recovering) {
                        try {
                            ErrorReporter.instance.reporter.log("", "MarshMallow setFlashlight recovered", "from:" + from);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        recovering = false;
                    }
                } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
                    failed = true;
                    recovering = true;
                    if (firstAttempt) {
                        if (!neverOpenedLogged) {
                            ErrorReporter.instance.reportError("MarshMallow setFlashlight error : NeverOpened:", e);
                            neverOpenedLogged = true;
                        }
                    } else if (!openedBeforeLogged) {
                        ErrorReporter.instance.reportError("MarshMallow setFlashlight error : OpenedBefore", e);
                        openedBeforeLogged = true;
                    }

                    Log.e("CameraFlash", "Couldn't set torch mode", e);
                    this.torchMode = false;
                }
            }
        }
        // Listeners are called after leaving the synchronized block, so their code does not run
        // while this monitor is held.
        notifyListeners(1, this.torchMode);
        if (failed) {
            notifyListeners(0, false);
        }
        return !failed;
    }

    /**
     * Walks backwards so removals do not shift indexes still to be visited. Passing null removes
     * only cleared references. Both callers hold the listeners lock.
     */
    private void removeListener(TorchListener torchListener) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            TorchListener listener = this.listeners.get(i).get();
            if (listener == null || listener == torchListener) {
                this.listeners.remove(i);
            }
        }
    }

    // what: 0 = failure, 1 = torch state change, 2 = availability change (no listener call)
    void notifyListeners(int what, boolean newState) {
        // Cleared references are only flagged inside the loop and removed afterwards, so size
        // stays valid while iterating. A what of 2 reaches no listener method.
        synchronized (this.listeners) {
            int size = this.listeners.size();
            boolean corruptRef = false;
            for (int i = 0; i < size; i++) {
                TorchListener torchListener = this.listeners.get(i).get();
                if (torchListener != null) {
                    if (what == 0) {
                        torchListener.onTorchFailed();
                    } else if (what == 1) {
                        torchListener.onTorchStateChanged(newState);
                    }
                } else {
                    corruptRef = true;
                }
            }
            if (corruptRef) {
                removeListener(null);
            }
        }
    }

    private void initCamera(int from) {

        // Only the first back-facing camera is used, and hasFlash is false when
        // FLASH_INFO_AVAILABLE is missing. With no back camera, cameraId stays null and
        // getFlashState returns 3.
        if (this.cameraId == null) {
            try {
                String[] cameraIdList = this.cameraManager.getCameraIdList();
                int length = cameraIdList.length;
                int i = 0;
                while (i < length) {
                    String id = cameraIdList[i];
                    CameraCharacteristics cameraCharacteristics = this.cameraManager.getCameraCharacteristics(id);
                    Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                        i++;
                    } else {
                        Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        this.hasFlash = flashAvailable != null && flashAvailable;
                        this.cameraId = id;
                        break;
                    }
                }
            } catch (Throwable e) {
                // Any throw leaves cameraId null, so no callback is registered and a later
                // requestStart retries.
                ErrorReporter.instance.reportError("INIT CAMERA MARSHMALLOW:" + from, e);
                Log.e("CameraFlash", "Couldn't initialize.", e);
                return;
            }
            if (this.cameraId != null) {
                startHandlerThread();
                this.cameraManager.registerTorchCallback(this.torchCallback, this.handler);
            }
        }
    }

    @Override
    public final int getFlashState() {
        // 3 means no back camera was found, 1 a back camera with a flash, 0 one without.
        if (cameraId == null) {
            return 3;
        }
        return hasFlash ? 1 : 0;
    }

    @Override
    public final boolean requestStart(String from) {
        // A missing id is looked up again on each request, so a camera that failed at construction
        // can still be picked up.
        if (cameraId == null) {
            initCamera(2);
            if (cameraId == null) {
                // The error message is shown only until the torch has turned on once.
                if (firstAttempt) {
                    flashlight.showErrorMessage();
                }

                return false;
            }
        }
        return setTorch(true, from);
    }

    @Override
    public final void stopFlash() {
        if (cameraId != null) {
            setTorch(false, "stop");
        }
    }

    @Override
    public final void attachPreview(FrameLayout frameLayout) {

    }

    @Override
    public final boolean isFlashOn() {
        return this.torchMode;
    }

    /**
     * Unregisters the torch callback and ends the handler thread, which exist only once an id was
     * found. The activity calls this when it replaces this backend or is destroyed.
     */
    final synchronized void release() {
        if (this.handler != null) {
            this.cameraManager.unregisterTorchCallback(this.torchCallback);
            this.handler.getLooper().quitSafely();
        }
    }
}
