package clock.led.flash;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

final class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback {
    final CameraFlash cameraFlash;
    SurfaceHolder holder;

    PreviewSurface(CameraFlash cameraFlash, Context context) {
        super(context);
        this.holder = getHolder();
        this.cameraFlash = cameraFlash;
        this.holder.addCallback(this);
        // Older platform versions need push buffers for camera preview.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // A start requested before the surface existed is resumed here.
        this.cameraFlash.surfaceReady = true;
        if (this.cameraFlash.startPending) {
            this.cameraFlash.requestStart("surface");
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface releases the camera; startPending is kept, so the next surfaceCreated
        // starts it again.
        this.cameraFlash.surfaceReady = false;
        synchronized (this.cameraFlash.lock) {
            if (this.cameraFlash.camera != null) {
                this.cameraFlash.releaseCamera();
            }
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // Preview is stopped before size and display change, then restarted with rotation
            // reapplied; errors are only logged. The surface size becomes the preview size only
            // where the camera supports it, since setParameters throws on any other.
            if (this.cameraFlash.camera != null) {
                this.cameraFlash.stopPreview();
                Camera.Parameters parameters = this.cameraFlash.camera.getParameters();
                if (parameters.getSupportedPreviewSizes().contains(this.cameraFlash.camera.new Size(width, height))) {
                    parameters.setPreviewSize(width, height);
                    this.cameraFlash.camera.setParameters(parameters);
                }
                this.cameraFlash.camera.setPreviewDisplay(this.holder);
                CameraFlash.setCameraOrientation(cameraFlash.host, cameraFlash.cameraId, cameraFlash.camera);
                this.cameraFlash.startPreview();
            }
        } catch (Exception e) {
            Log.e("flashlight", "failed when surface is changed", e);
        }
    }
}
