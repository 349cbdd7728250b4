/*
 * Handles system broadcasts. A battery change passes the raw EXTRA_LEVEL value, or 0 when it is
 * absent, to updateBatteryLevel. A minute tick or a time zone change refreshes the clock, and
 * other actions are ignored.
 */
package clock.led.flash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class StatusReceiver extends BroadcastReceiver {
    final Flashlight flashlight;

    StatusReceiver(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            Flashlight.updateBatteryLevel(flashlight, intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            flashlight.updateClock();
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            flashlight.updateClock();
        }
    }
}
