/*
 * Handles the "yes" button of the rating prompt: it marks the app as rated so the helper stops
 * prompting, then opens the store page for this package.
 */
package clock.led.flash.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * 类 {@link RatingYesListener}.
 * @see DialogInterface.OnClickListener
 */
final class RatingYesListener implements DialogInterface.OnClickListener {
	
	/** Context. */
	final Context				context;
	
	/** SharedPreferences. */
	final SharedPreferences		preferences;
	
	/**
	 * 构建一个 {@link RatingYesListener}.
	 * @param context
	 * @param preferences
	 */
	RatingYesListener(final Context context, final SharedPreferences preferences) {
		this.context = context;
		this.preferences = preferences;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		//disable prompts for ever
		SharedPreferences.Editor editor = preferences.edit();
		// The value 1 is the rated marker; the helper skips the prompt whenever it finds it.
		editor.putLong(RatingDialogHelper.RATING_TIME, RatingDialogHelper.RATED_SHOW);
		editor.commit();
		
		//open market
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// Uses the market scheme with this app package name as the details id.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			// Devices without a store app throw here; the failure is ignored, and the rated flag
			// stays saved.
			context.startActivity(intent);
		} catch (final ActivityNotFoundException ignored) {}
		
	}
	
}
