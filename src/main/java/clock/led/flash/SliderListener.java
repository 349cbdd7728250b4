package clock.led.flash;

import clock.led.flash.utils.OnColorChangeListener;

final class SliderListener implements OnColorChangeListener {
    final Flashlight flashlight;

    SliderListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onColorChanged(int color) {
        // Stores the color first, then shows it right away.
        this.flashlight.setColor(color);
        this.flashlight.applyColor(color);
    }
}
