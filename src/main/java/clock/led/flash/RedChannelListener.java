package clock.led.flash;

import android.graphics.Color;

import clock.led.flash.utils.OnColorChangeListener;

final class RedChannelListener implements OnColorChangeListener {
    final Flashlight flashlight;

    RedChannelListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onColorChanged(int color) {
        // Only the red channel is used, as a brightness value from 0 to 255.
        this.flashlight.setBrightness(Color.red(color));
    }
}
