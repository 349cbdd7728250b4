/*
 * Stores a picked color with setColor and paints it at once with applyColor, so it shows without
 * waiting for an animation frame.
 */
package clock.led.flash;

import clock.led.flash.utils.OnColorChangeListener;

final class ColorSelectedListener implements OnColorChangeListener {
    final Flashlight flashlight;

    ColorSelectedListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onColorChanged(int color) {
        this.flashlight.setColor(color);
        this.flashlight.applyColor(color);
    }
}
