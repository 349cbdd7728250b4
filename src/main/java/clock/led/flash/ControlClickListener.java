package clock.led.flash;

import android.view.View;

/**
 * Every click toggles power. No state is kept here.
 */
final class ControlClickListener implements View.OnClickListener {
    final Flashlight flashlight;

    ControlClickListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onClick(View view) {
        flashlight.togglePower();
    }
}
