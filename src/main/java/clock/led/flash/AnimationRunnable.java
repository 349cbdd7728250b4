/*
 * Draws one frame of the effect chosen by flashlight.mode and posts itself again on uiHandler, so
 * each run schedules the next. All frame state lives on the Flashlight object: frameCount steps
 * through frames, stepCount and reversed ramp an alpha, scale sizes a bitmap, phase counts
 * spotlight frames, and matrix keeps the rotation of backgroundImage. strobeSpeed indexes the
 * strobeDelays, fadeSteps and scrollSteps tables, so it must stay within their lengths. A mode
 * with no case posts no next frame.
 */
package clock.led.flash;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

final class AnimationRunnable implements Runnable {
    final Flashlight flashlight;

    AnimationRunnable(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void run() {
        int color;
        switch (flashlight.mode) {
            case Flashlight.EFFECT_TAP_TO_LIGHT:
                // Posting before drawing keeps the loop going whatever happens below. frameCount
                // cycles 1, 2, 0, so the color shows on one frame in three and is transparent on
                // the other two; with a delay d the light is on for d and off for 2d.
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, Flashlight.strobeDelays[flashlight.strobeSpeed]);
                flashlight.frameCount = flashlight.frameCount + 1;
                flashlight.frameCount = flashlight.frameCount % 3;
                if (flashlight.frameCount == 0) {
                    flashlight.applyColor(flashlight.color);
                    return;
                } else {
                    flashlight.applyColor(Color.TRANSPARENT);
                    return;
                }
            case Flashlight.EFFECT_SIREN:
                // The frame time is fixed at 30 ms; strobeSpeed only picks the ramp step per
                // frame.
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, 30);
                if (flashlight.reversed) {
                    // stepCount ramps between 0 and 255 in fadeSteps steps, and reversed
                    // marks the falling half. The clamps keep it a valid alpha.
                    flashlight.stepCount -= Flashlight.fadeSteps[flashlight.strobeSpeed];
                    if (flashlight.stepCount < 0) {
                        flashlight.stepCount = 0;
                        flashlight.reversed = false;
                    }
                } else {
                    // With a step of 15, stepCount climbs 0, 15, ... 255 in 17 frames; the next
                    // frame overshoots to 270, is clamped to 255 and turns the ramp down.
                    flashlight.stepCount += Flashlight.fadeSteps[flashlight.strobeSpeed];
                    if (flashlight.stepCount > 255) {
                        flashlight.stepCount = 255;
                        flashlight.reversed = true;
                    }
                }
                // The middle view is set black on every frame so only the side views carry color.
                flashlight.textSwitcher.setBackgroundColor(Color.BLACK);
                // Red fades in as blue fades out, their alphas summing to 255: at stepCount 0 the
                // left side is clear and the right is opaque blue.
                flashlight.leftView.setBackgroundColor(Color.argb(flashlight.stepCount, 255, 0, 0));
                flashlight.rightView.setBackgroundColor(Color.argb(255 - flashlight.stepCount, 0, 0, 255));
                return;
            case Flashlight.EFFECT_SOS:
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, 30);
                if (flashlight.reversed) {
                    flashlight.stepCount -= Flashlight.fadeSteps[flashlight.strobeSpeed];
                    if (flashlight.stepCount < 0) {
                        flashlight.stepCount = 0;
                        flashlight.reversed = false;
                    }
                } else {
                    flashlight.stepCount += Flashlight.fadeSteps[flashlight.strobeSpeed];
                    if (flashlight.stepCount > 255) {
                        flashlight.stepCount = 255;
                        flashlight.reversed = true;
                    }
                }
                flashlight.textSwitcher.setBackgroundColor(Color.BLACK);
                // Same ramp as the siren, with the chosen color on both sides.
                color = flashlight.color;
                flashlight.leftView.setBackgroundColor(Color.argb(flashlight.stepCount, Color.red(color), Color.green(color), Color.blue(color)));
                flashlight.rightView.setBackgroundColor(Color.argb(255 - flashlight.stepCount, Color.red(color), Color.green(color), Color.blue(color)));
                return;
            case Flashlight.EFFECT_COUNTDOWN:
                // Same one-in-three blink as the tap-to-light case, applied to the text color
                // instead of the background.
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, Flashlight.strobeDelays[flashlight.strobeSpeed]);
                flashlight.frameCount = flashlight.frameCount + 1;
                flashlight.frameCount = flashlight.frameCount % 3;
                if (flashlight.frameCount == 0) {
                    Flashlight.applyTextColor(flashlight, flashlight.color);
                    return;
                } else {
                    Flashlight.applyTextColor(flashlight, Color.TRANSPARENT);
                    return;
                }
            case Flashlight.EFFECT_STROBE:
                // Each color in strobeColors holds for twice the table delay. Taking the modulo
                // after the increment keeps the index in range even when frameCount arrives with a
                // larger value left by another mode.
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, Flashlight.strobeDelays[flashlight.strobeSpeed] * 2);
                flashlight.frameCount = flashlight.frameCount + 1;
                flashlight.frameCount = flashlight.frameCount % Flashlight.strobeColors.length;
                flashlight.applyColor(Flashlight.strobeColors[flashlight.frameCount]);
                return;
            case Flashlight.EFFECT_LIQUID_BG:
                // frameCount wraps at 4 and indexes texts, so texts needs at least four entries;
                // each one stays for four times the table delay.
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, Flashlight.strobeDelays[flashlight.strobeSpeed] * 4);
                flashlight.frameCount = flashlight.frameCount + 1;
                flashlight.frameCount = flashlight.frameCount % 4;
                Flashlight.displayText(flashlight, flashlight.texts[flashlight.frameCount]);
                return;
            case Flashlight.EFFECT_SWIRL_BG:
                // postRotate adds to the existing matrix, so rotation accumulates around centerX,
                // centerY: speed 2 turns 14 degrees per 45 ms frame, about 311 degrees a second,
                // and speed 0 stands still.
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, 45);
                flashlight.matrix.postRotate(flashlight.strobeSpeed * 7, flashlight.centerX, flashlight.centerY);
                flashlight.backgroundImage.setImageMatrix(flashlight.matrix);
                return;
            case Flashlight.EFFECT_TEXT_BG:
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, Flashlight.scrollDelays[flashlight.strobeSpeed]);
                TextView textView = (TextView) flashlight.textSwitcher.getCurrentView();
                // lineWidth caches the width of the first line once a layout exists. While it is
                // 0, nothing scrolls.
                if (textView.getLayout() != null && flashlight.lineWidth == 0) {
                    flashlight.lineWidth = (int) textView.getLayout().getLineWidth(0);
                }
                if (flashlight.lineWidth != 0) {
                    // Past the line width the text jumps back to scrollX = -lineWidth, that far
                    // right of its rest position, and then moves left again by one step per frame.
                    if (textView.getScrollX() > flashlight.lineWidth) {
                        textView.scrollTo(-flashlight.lineWidth, 0);
                        return;
                    } else {
                        // The step is in dp and is converted to pixels for this display.
                        textView.scrollBy((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Flashlight.scrollSteps[flashlight.strobeSpeed], flashlight.getResources().getDisplayMetrics()), 0);
                        return;
                    }
                }
                return;
            case Flashlight.EFFECT_TENDER_BG:
                // scale swings between 1.0 and 1.06 in steps of 0.005, about 12 frames each way at
                // 120 ms, and the bitmap is redrawn at the new scale every frame.
                if (flashlight.reversed) {
                    flashlight.scale = flashlight.scale - 0.005f;
                    if (flashlight.scale < 1.0f) {
                        flashlight.scale = 1.0f;
                        flashlight.reversed = false;
                    }
                } else {
                    flashlight.scale = flashlight.scale + 0.005f;
                    if (flashlight.scale > 1.06f) {
                        flashlight.scale = 1.06f;
                        flashlight.reversed = true;
                    }
                }
                flashlight.backgroundImage.setImageBitmap(Flashlight.drawBackground(flashlight, flashlight.scale));
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, 120);
                return;
            case Flashlight.EFFECT_SPOTLIGHT_BG:
                // Turns half strobeSpeed degrees per frame. reversed turns the other way.
                float rotationDelta = flashlight.strobeSpeed / 2.0f;
                flashlight.phase = flashlight.phase + 1;
                if (flashlight.reversed) {
                    rotationDelta *= -1.0f;
                }
                // Once phase passes 30, resetPhase runs, the direction is drawn again at random
                // and the background takes a random strobe color. rotationDelta was fixed above,
                // so a new direction applies from the next frame.
                if (flashlight.phase > 30) {
                    Flashlight.resetPhase(flashlight);
                    flashlight.reversed = flashlight.random.nextBoolean();
                    flashlight.applyColor(Flashlight.strobeColors[flashlight.random.nextInt(Flashlight.strobeColors.length)]);
                }
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, 75);
                flashlight.matrix.postRotate(rotationDelta, flashlight.centerX, flashlight.centerY);
                flashlight.backgroundImage.setImageMatrix(flashlight.matrix);
                return;
            case Flashlight.EFFECT_FLOAT_BG:
                flashlight.backgroundImage.setImageBitmap(flashlight.drawFloatingIcons());
                // The delay falls by 10 ms per speed step: speed 3 gives 90 ms between freshly
                // drawn frames.
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, 120 - flashlight.strobeSpeed * 10);
                return;
            case Flashlight.EFFECT_BOUNCE_BG:
                flashlight.backgroundImage.setImageBitmap(flashlight.drawBouncingIcons());
                flashlight.uiHandler.postDelayed(flashlight.animRunnable, 120 - flashlight.strobeSpeed * 10);
                return;
            // Unlisted modes post no next frame, so the animation stops here.
            default:
        }
    }
}
