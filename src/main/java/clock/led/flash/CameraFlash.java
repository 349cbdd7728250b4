/*
 * Lights the flash of the first back-facing camera by running a camera preview on a SurfaceView.
 * requestStart shows the surface; once it exists, an OpenCameraTask opens the camera in the
 * background and then calls startInternal. startInternal attaches the preview, picks the flash and
 * focus modes through getFlashState, applies them and starts the preview. stopFlash switches the
 * flash off, releases the camera and hides the surface. The camera, the state and the pending flag
 * are shared with PreviewSurface and AutoFocusListener under one lock.
 */
package clock.led.flash;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

public final class CameraFlash implements Camera.PreviewCallback, FlashController {
    /**
     * Null whenever no camera is open; releaseCamera sets it back to null.
     */
    Camera camera;
    /**
     * Index of the opened back camera, or -1 until one has been opened.
     */
    int cameraId = -1;
    /**
     * Set by getFlashState: torch mode if supported, else flash-on mode; applied by startInternal.
     */
    String flashMode;
    String focusMode;
    Flashlight host;
    /**
     * Guards the camera and its state, which the background open task, the UI thread and the
     * autofocus callbacks all touch.
     */
    final Object lock = new Object();
    SurfaceView preview;
    /**
     * Set when a start cannot proceed yet; PreviewSurface.surfaceCreated then calls requestStart
     * again.
     */
    boolean startPending;
    /**
     * Written by PreviewSurface as its surface is created and destroyed.
     */
    boolean surfaceReady;
    int state = CameraState.RELEASED;

    /**
     * Holds "false" until the first open, then "true" plus the caller location; it only feeds
     * error-report text.
     */
    String openTrace = "false";
    String releaseTrace = "";
    /**
     * Cleared on the first successful open; no method here sets it back to true, so OpenCameraTask
     * shows the error message only until then.
     */
    boolean notOpened = true;

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
    }

    /**
     * The preview view is added at once so its surface callbacks can fire before any start
     * request.
     */
    public CameraFlash(Flashlight host, FrameLayout previewFrame) {
        this.host = host;
        this.preview = new PreviewSurface(this, host);
        previewFrame.addView(this.preview);
    }

    /**
     * Returns 0 when no usable flash exists (or below API 5), 1 for torch mode, 2 for flash-on
     * mode and 3 when no camera could be opened. As a side effect it sets flashMode and focusMode.
     */
    @Override
    public final int getFlashState() {
        if (Build.VERSION.SDK_INT < 5) {
            return 0;
        } else {
            if (this.camera == null) {
                openCamera();
                if (this.camera == null) {
                    return 3;
                }
            }
            final Camera.Parameters parameters = this.camera.getParameters();
            final List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            Log.d("flashlight", "build" + Build.MANUFACTURER + "/" + Build.DEVICE + "mode" + supportedFlashModes + "/" + supportedFocusModes);
            // flashMode is reset only when the list is null.
            if (supportedFlashModes == null) {
                flashMode = null;
            } else if (supportedFlashModes.contains(Parameters.FLASH_MODE_TORCH)) {
                flashMode = Parameters.FLASH_MODE_TORCH;
            } else if (supportedFlashModes.contains(Parameters.FLASH_MODE_ON)) {
                flashMode = Parameters.FLASH_MODE_ON;
            }
            if (flashMode == null) {
                return 0;
            }
            if (flashMode.equals(Parameters.FLASH_MODE_TORCH)) {
                // One device, matched by its device and manufacturer strings, is forced to
                // flash-on mode without trying torch.
                if (Build.DEVICE.equals("ef12s") && Build.MANUFACTURER.equals("PANTECH")) {
                    flashMode = Parameters.FLASH_MODE_ON;
                } else {
                    // Torch is tried on the real camera here; if setParameters throws, the code
                    // falls back to flash-on mode and reports the error.
                    try {
                        parameters.setFlashMode(flashMode);
                        camera.setParameters(parameters);
                    } catch (Exception exception) {
                        flashMode = Parameters.FLASH_MODE_ON;
                        ErrorReporter.instance.reportError("FLASH_MODE_TORCH", exception);
                    }
                }
            }
            if (supportedFocusModes == null) {
                focusMode = null;
            } else if (flashMode.equals(Parameters.FLASH_MODE_TORCH) && supportedFocusModes.contains(Parameters.FOCUS_MODE_INFINITY)) {
                focusMode = Parameters.FOCUS_MODE_INFINITY;
            } else if (flashMode.equals(Parameters.FLASH_MODE_TORCH) && supportedFocusModes.contains(Parameters.FOCUS_MODE_FIXED)) {
                focusMode = Parameters.FOCUS_MODE_FIXED;
            } else if (supportedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                focusMode = Parameters.FOCUS_MODE_AUTO;
            }
            if (flashMode.equals(Parameters.FLASH_MODE_ON)) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    @Override
    public final void attachPreview(FrameLayout view) {
        if (preview.getParent() != null) {
            ((FrameLayout) preview.getParent()).removeView(preview);
        }
        view.addView(preview);
    }

    /**
     * Always releases any open camera first, so each call reopens from scratch. Returns true only
     * when a back camera is now open; with no back camera, or an open failure, it returns false
     * and camera stays null.
     */
    final boolean openCamera() {
        boolean success = true;
        synchronized (this.lock) {
            boolean cameraAlive = this.camera != null;
            try {
                // A failed release is reported, and the open is still attempted.
                releaseCamera();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.instance.reportError("SAFE OPEN 1", e);
            }

            try {
                if (this.camera == null) {
                    int numCameras = Camera.getNumberOfCameras();
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    for (int i = 0; i < numCameras; i++) {
                        Camera.getCameraInfo(i, cameraInfo);
                        // Only the first back-facing camera is opened; with none, camera stays
                        // null and false is returned.
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            this.camera = Camera.open(i);
                            this.cameraId = i;
                            break;
                        }
                    }
                }

                if (this.camera != null) {
                    this.state = CameraState.OPENED;
                    this.openTrace = "true" + ErrorReporter.getCallerLocation();
                    this.notOpened = false;
                } else {
                    // camera unavailable
                    success = false;
                }
            } catch (Exception e) {
                ErrorReporter.instance.reportError("SAFE OPEN 2 : " + ErrorReporter.getCallerLocation() + ":" + this.openTrace + "/" + cameraAlive + ":" + this.releaseTrace, e);
                e.printStackTrace();
                success = false;
            }
        }

        return success;

    }

    /**
     * Acts only while previewing and then marks the state STOPPED. A RuntimeException is reported
     * and leaves the state unchanged.
     */
    final void stopPreview() {
        try {
            synchronized (this.lock) {
                if (this.camera != null && this.state == CameraState.PREVIEWING) {
                    this.camera.stopPreview();
                    this.camera.setPreviewCallback(null);
                    this.state = CameraState.STOPPED;
                }
            }
        } catch (RuntimeException e) {
            ErrorReporter.instance.reportError("STOP PREVIEW", e);
        }
    }

    /**
     * Exceptions from startPreview are not caught here and reach the caller; startInternal's catch
     * reports them.
     */
    final void startPreview() {
        synchronized (this.lock) {
            if (this.camera != null) {
                this.camera.startPreview();
                this.state = CameraState.PREVIEWING;
            }
        }
    }

    /**
     * The preview is stopped before release, and the caller location is kept for later error
     * reports.
     */
    final void releaseCamera() {
        synchronized (this.lock) {
            if (this.camera != null) {
                stopPreview();
                this.camera.release();
                this.camera = null;
                this.state = CameraState.RELEASED;
                this.releaseTrace = ErrorReporter.getCallerLocation();
            }
        }
    }

    /**
     * Always returns true. When the surface exists, the camera opens off the UI thread; otherwise
     * the start is deferred through startPending until surfaceCreated.
     */
    @Override
    public final boolean requestStart(String requester) {
        // The surface must be shown to be created.
        this.preview.setVisibility(View.VISIBLE);
        if (this.surfaceReady) {
            new OpenCameraTask(this).execute(new Integer[0]);
        } else {
            this.startPending = true;
        }
        return true;
    }

    /**
     * True only for flash-on mode with auto focus. That is the pairing in which startInternal
     * starts the autofocus loop and stopFlash cancels it.
     */
    private boolean needsAutoFocus() {
        return Parameters.FOCUS_MODE_AUTO.equals(this.focusMode) && Parameters.FLASH_MODE_ON.equals(this.flashMode);
    }
    /**
     * Sets the display orientation from the screen rotation and the camera's mounting; any failure
     * is reported and leaves the orientation unchanged.
     */
    public static void setCameraOrientation(Activity activity, int cameraId, Camera camera) {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            int degrees;
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90 :
                    degrees = 90;
                    break;
                case Surface.ROTATION_180 :
                    degrees = 180;
                    break;
                case Surface.ROTATION_270 :
                    degrees = 270;
                    break;
                default :
                    degrees = 0;
                    break;
            }
            // Front camera is mirrored: orientation 270 at rotation 0 gives 90. Back camera:
            // orientation 90 at rotation 270 gives (90 - 270 + 360) % 360 = 180.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                degrees = (360 - ((degrees + cameraInfo.orientation) % 360)) % 360;
            } else {
                degrees = ((cameraInfo.orientation - degrees) + 360) % 360;
            }
            camera.setDisplayOrientation(degrees);
        } catch(Exception e) {
            e.printStackTrace();
            ErrorReporter.instance.reportError("orientation:" + ErrorReporter.getCallerLocation(), e);
        }
    }

    /**
     * Pass true when openCamera has just succeeded, to avoid a second open. An IOException while
     * attaching the surface releases the camera and stops. Other attach errors are reported and
     * the start continues.
     */
    public final void startInternal(boolean cameraAlreadyOpen) {
        synchronized (this.lock) {
            if (!cameraAlreadyOpen) {
                openCamera();
            }

            try {
                if (this.camera != null) {
                    this.camera.setPreviewDisplay(this.preview.getHolder());
                }
            } catch (IOException e) {
                ErrorReporter.instance.reportError("startInternal 0", e);
                releaseCamera();
                return;
            } catch (Exception e) {
                ErrorReporter.instance.reportError("startInternal 1", e);
                // go on
            }

            if (this.camera != null) {
                try {

                    // A flash state of 0 returns early, leaving the camera open but without a
                    // preview.
                    if (getFlashState() != 0) {
                        Camera.Parameters parameters = this.camera.getParameters();

                        // Rotation is applied before the preview starts, using the host activity's
                        // display.
                        setCameraOrientation(host, cameraId, camera);
                        Log.d("flashlight", "flash" + this.flashMode + " focus" + this.focusMode);

                        if (this.flashMode != null) {
                            parameters.setFlashMode(this.flashMode);
                        }
                        if (this.focusMode != null) {
                            parameters.setFocusMode(this.focusMode);
                        }
                        this.camera.setParameters(parameters);
                        // Starting the preview with the chosen flash mode is what lights the
                        // flash.
                        startPreview();
                        if (needsAutoFocus()) {
                            this.camera.autoFocus(new AutoFocusListener(this));
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    Log.e("flashlight", "CameraFlashBase Error");
                    e.printStackTrace();
                    ErrorReporter.instance.reportError("startInternal 2", e);
                }
                // startPending is set after any attempt that reaches here, so a later
                // surfaceCreated requests a start again.
                this.startPending = true;
            } else {
                this.startPending = true;
            }
        }
    }

    @Override
    public final void stopFlash() {
        // With no camera open nothing happens, and a pending start stays pending.
        synchronized (this.lock) {
            if (this.camera != null) {
                if (this.state == CameraState.PREVIEWING) {
                    // Autofocus is cancelled before the preview stops, so AutoFocusListener does
                    // not start another pass.
                    if (needsAutoFocus()) {
                        this.camera.cancelAutoFocus();
                    }
                    stopPreview();
                }
                try {
                    Camera.Parameters parameters = this.camera.getParameters();
                    // The flash mode is set to off before release, and a failure there does not
                    // stop the release.
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    this.camera.setParameters(parameters);
                } catch (RuntimeException e) {
                    Log.e("flashlight", "setParam faild in stop");
                    ErrorReporter.instance.reportError("SET OFF PARAM FAILED", e);
                }
                releaseCamera();
                this.startPending = false;
                this.preview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reports the tracked preview state, not the hardware; it is true only between startPreview
     * and the next stop or release.
     */
    @Override
    public final boolean isFlashOn() {
        return this.state == CameraState.PREVIEWING;
    }
}
