package clock.led.flash.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import clock.led.flash.R;

/**
 * 帮助类 {@link RatingDialogHelper}.
 */
public final class RatingDialogHelper {
	
	/** 评分显示前间隔时间. */
	static final long	PROMPT_DELAY		= 1000L * 60L * 60L * 24L * 5L; // 5 days
	
	/** 提醒后时间间隔. */
	static final long	PROMPT_DELTA		= 1000L * 60L * 60L * 24L * 40L; // 40 days
	
	/** 取消后时间间隔. */
	static final long	CANCEL_DELTA		= 1000L * 60L * 60L * 24L * 15L; // 15 days
	
	/** 已评分标记. */
	static final long	RATED_SHOW			= 1L;
	
	/** INSTALL_TIME. */
	static final String	INSTALL_TIME		= "INSTALL_TIME";
	
	/** 显示评分时间. */
	static final String	RATING_TIME			= "RATING_TIME";
	
	/**
	 * 方法 showRatingPromptIfNeeded.
	 * @param context Context
	 * @return boolean
	 */
	public static boolean showRatingPromptIfNeeded(final Context context) {
		boolean wasShowed = false;
		final SharedPreferences preferences = context.getSharedPreferences("RATING_PREF", Context.MODE_PRIVATE);
		// The first call only records the install time and never shows the prompt.
		if (!preferences.contains(INSTALL_TIME)) { //first start
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(INSTALL_TIME, System.currentTimeMillis());
			editor.commit();
		} else {
			//update current time
			final long currentTime = System.currentTimeMillis();
			
			//do nothing if last 5 days
			if (currentTime - preferences.getLong(INSTALL_TIME, currentTime) >= PROMPT_DELAY) {
				
				//get last rate time
				final long rated = preferences.getLong(RATING_TIME, 0L);
				//not yet rated and the postponed time has passed
				if (rated <= currentTime && rated != RATED_SHOW) {
					
					//build prompt
					final AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// Reached once 5 days have passed since install and RATING_TIME is 0 (never
					// answered) or a postponement time already passed. A value of 1 marks rated
					// and blocks the prompt for good.
					builder.setTitle(R.string.rating_title);
					builder.setMessage(R.string.rating_content);
					// Each choice stores its own next RATING_TIME. Dismissing without a choice
					// goes through the cancel listener.
					builder.setPositiveButton(R.string.rating_yes, new RatingYesListener(context,preferences));
					builder.setNegativeButton(R.string.rating_no, new RatingLaterListener(context,preferences));
					builder.setOnCancelListener(new RatingCancelListener(context,preferences));
					
					//show and return
					builder.create().show();
					wasShowed = true;
					
				}
				
			}
			
		}
		// True only when the dialog was shown during this call.
		return wasShowed;
	}
}
