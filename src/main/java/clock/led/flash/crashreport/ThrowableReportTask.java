package clock.led.flash.crashreport;

import org.json.JSONObject;

/**
 * 类 {@link ThrowableReportTask}.
 * @see Runnable
 */
final class ThrowableReportTask implements Runnable {

	/** CrashReporter. */
	final CrashReporter reporter;

	final String tag;

	final Throwable throwable;

	final int depth;

	final String message;

	final String extra;

	final boolean async;

	/**
	 * 构建一个 {@link ThrowableReportTask}.
	 * @param reporter
	 * @param tag
	 * @param throwable
	 * @param message
	 * @param extra
	 */
	ThrowableReportTask(final CrashReporter reporter, final String tag, final Throwable throwable, final String message, final String extra) {
		super();
		this.reporter = reporter;
		this.tag = tag;
		this.throwable = throwable;
		// Depth is always 0 for this task and is passed to buildCauses as the starting depth.
		this.depth = 0;
		this.message = message;
		this.extra = extra;
		this.async = true;
	}

	@Override
	public final void run() {
		// Failures are printed and swallowed so a reporting error cannot propagate out of the
		// worker.
		try {
			//prepare causes
			final JSONObject extras = new JSONObject();
			// The cause list goes under the "causes" key of the extras handed to
			// buildExceptionEvent.
			extras.put("causes", reporter.buildCauses(throwable, depth));
			//prepare object
			final JSONObject object = reporter.buildExceptionEvent(tag, extras, message, CrashReporter.describe(throwable), extra, async);
			//send
			reporter.send(object);
		} catch (final Exception e) { e.printStackTrace(); }
	}

}
