/*
 * Handles the "later" button of the rating prompt by pushing the next prompt 40 days ahead.
 */
package clock.led.flash.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * 类 {@link RatingLaterListener}.
 */
final class RatingLaterListener implements  DialogInterface.OnClickListener {
	
	/** Context. */
	final Context				context;
	
	/** SharedPreferences. */
	final SharedPreferences		preferences;
	
	/**
	 * 构建一个 {@link RatingLaterListener}.
	 * @param context
	 * @param preferences
	 */
	RatingLaterListener(final Context context, final SharedPreferences preferences) {
		this.context = context;
		this.preferences = preferences;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		//postpone prompts for 40 days
		SharedPreferences.Editor editor = preferences.edit();
		// Stored as an absolute time that the helper compares against the current time on each
		// check.
		editor.putLong(RatingDialogHelper.RATING_TIME, System.currentTimeMillis() + RatingDialogHelper.PROMPT_DELTA);
		editor.commit();
	}
	
}
