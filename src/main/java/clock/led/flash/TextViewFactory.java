/*
 * Builds each TextView the ViewSwitcher shows: full size, vertically centered, bold 180 sp text
 * with font padding off and line spacing at 90% so large text packs tightly. Each new view is also
 * appended to flashlight.textViews, so every view created stays reachable there.
 */
package clock.led.flash;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

final class TextViewFactory implements ViewSwitcher.ViewFactory {
    final Flashlight flashlight;

    TextViewFactory(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final View makeView() {
        TextView textView = new TextView(flashlight);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(180.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setIncludeFontPadding(false);
        textView.setLineSpacing(0.0f, 0.9f);
        this.flashlight.textViews.add(textView);
        return textView;
    }
}
