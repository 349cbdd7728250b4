/*
 * Opens the backlight picker on a click, after calling Flashlight.noOpFirst and then showing the
 * controls, so the picker opens over visible controls.
 */
package clock.led.flash;

import android.view.View;

final class BrightnessClickListener implements View.OnClickListener {
    final Flashlight flashlight;

    BrightnessClickListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onClick(View view) {
        Flashlight.noOpFirst();
        // Controls are shown before the options open.
        flashlight.showControls();
        Flashlight.showBacklightPicker(flashlight);
    }
}
