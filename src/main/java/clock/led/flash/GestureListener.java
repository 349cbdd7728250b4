/*
 * Consumes fling, single-tap and double-tap gestures, always returning true so the detector treats
 * each as handled. Taps call one of two static hooks depending on whether counter is 1, while
 * flings do nothing else.
 */
package clock.led.flash;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final Flashlight flashlight;

    GestureListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent ev) {
        if (flashlight.counter == 1) {
            Flashlight.noOpFirst();
        } else {
            Flashlight.noOpSecond();
        }
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        if (flashlight.counter == 1) {
            Flashlight.noOpFirst();
        } else {
            Flashlight.noOpSecond();
        }
        return true;
    }
}
