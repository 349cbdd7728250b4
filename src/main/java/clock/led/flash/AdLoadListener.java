/*
 * Reacts to ad load results: a loaded ad starts the strobe unless the mode is one of the two light
 * modes, and a failed load logs its error code before calling a static hook.
 */
package clock.led.flash;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

final class AdLoadListener extends AdListener {
    final Flashlight flashlight;

    AdLoadListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onAdLoaded() {
        // Starting the strobe is skipped in the light modes.
        if (flashlight.mode != Flashlight.MODE_LED_LIGHT && flashlight.mode != Flashlight.MODE_SCREEN_LIGHT) {
            flashlight.startStrobe();
        }
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        Log.e("flashlight", "admob error" + errorCode);
        Flashlight.noOpSecond();
    }
}
