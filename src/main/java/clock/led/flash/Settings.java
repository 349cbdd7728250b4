package clock.led.flash;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stored user settings.
 */
final class Settings {
    static final String KEY_AUTO_START = "KEY_AUTO_START";

    /**
     * Whether the torch switches on when LED mode starts; on unless switched off.
     */
    static boolean isAutoStartEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_AUTO_START, true);
    }
}
