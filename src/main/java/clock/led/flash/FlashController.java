/*
 * Abstracts a flash backend behind a flash-state query, start and stop calls, an on check and
 * preview placement; CameraFlash implements it.
 */
package clock.led.flash;

import android.widget.FrameLayout;

public interface FlashController {
    void attachPreview(FrameLayout previewFrame);

    int getFlashState();

    boolean isFlashOn();

    void stopFlash();

    boolean requestStart(String reason);
}
