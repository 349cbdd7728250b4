/*
 * Turns a picked color into screen brightness using only its red channel, 0 to 255; green and blue
 * are ignored, so pure red gives 255.
 */
package clock.led.flash;

import android.graphics.Color;

import clock.led.flash.utils.OnColorChangeListener;

final class BacklightSelectedListener implements OnColorChangeListener {
    final Flashlight flashlight;

    BacklightSelectedListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onColorChanged(int color) {
        this.flashlight.setBrightness(Color.red(color));
    }
}
