/*
 * Handles a dismissed rating prompt by postponing the next one; the prompt helper shows it again
 * only once the stored time has passed.
 */
package clock.led.flash.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * 类 {@link RatingCancelListener}.
 */
final class RatingCancelListener implements  DialogInterface.OnCancelListener {
	
	/** Context. */
	final Context				context;
	
	/** SharedPreferences. */
	final SharedPreferences		preferences;
	
	/**
	 * 构建一个 {@link RatingCancelListener}.
	 * @param context
	 * @param preferences
	 */
	RatingCancelListener(final Context context, final SharedPreferences preferences) {
		this.context = context;
		this.preferences = preferences;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		//postpone prompts for 15 days
		SharedPreferences.Editor editor = preferences.edit();
		// Now plus 15 days, so the helper check of stored time against current time fails until
		// then.
		editor.putLong(RatingDialogHelper.RATING_TIME, System.currentTimeMillis() + RatingDialogHelper.CANCEL_DELTA);
		editor.commit();
	}
	
}
