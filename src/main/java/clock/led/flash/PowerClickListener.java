/*
 * Routes clicks on the view it is attached to into Flashlight.togglePower; the clicked view itself
 * is not used.
 */
package clock.led.flash;

import android.view.View;

final class PowerClickListener implements View.OnClickListener {
    final Flashlight flashlight;

    PowerClickListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onClick(View view) {
        flashlight.togglePower();
    }
}
