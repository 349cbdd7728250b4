/*
 * Test helpers that put a back camera with a flash into the shadowed platform, under id "0" for
 * camera2 and index 0 for the legacy Camera API, and read back its torch state.
 */
package clock.led.flash;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The device the app runs on: Robolectric's camera shadows given a back camera with a flash. */
final class Device {
    /**
     * Each call fetches the service again from the test application, so the helpers see the same
     * shadowed manager the activity uses.
     */
    static CameraManager cameraManager() {
        return (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The same back camera is registered twice, once for camera2 with flash available and once for
     * the legacy API, so code using either API finds it.
     */
    static void addBackCameraWithFlash() throws CameraAccessException {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager()).addCamera("0", characteristics);
        // Sets an initial torch state of off for id "0", so torchOn reads a defined value before
        // the app touches the torch.
        cameraManager().setTorchMode("0", false);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // FlashlightTest expects this 90 to come back as the preview display orientation.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Reads the shadow's torch mode for id "0", which changes both when the app sets it and when a
     * test sets it directly.
     */
    static boolean torchOn() {
        return shadowOf(cameraManager()).getTorchMode("0");
    }
}
