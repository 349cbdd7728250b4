package clock.led.flash.crashreport;

import org.json.JSONObject;

/**
 * 类 {@link ReportTask}.
 * @see Runnable
 */
final class ReportTask implements Runnable {

	/** CrashReporter. */
	final CrashReporter reporter;

	final String tag;

	final String subject;

	final String message;

	final String details;

	final String extra;

	final boolean async;

	/**
	 * 构建一个 {@link ReportTask}.
	 * @param reporter
	 * @param tag
	 * @param subject
	 * @param message
	 * @param details
	 * @param extra
	 */
	ReportTask(final CrashReporter reporter, String tag, String subject, String message, String details, String extra) {
		super();
		this.reporter = reporter;
		this.tag = tag;
		this.subject = subject;
		this.message = message;
		this.details = details;
		this.extra = extra;
		this.async = true;
	}

	@Override
	public final void run() {
		// Any failure while building or sending is printed and dropped, so a reporting error never
		// escapes this task's thread.
		try {
			// The event is built here on the running thread, from the values captured at
			// construction.
			final JSONObject object = reporter.buildEvent(tag, subject, message, details, extra, async);
			reporter.send(object);
		} catch (final Exception e) { e.printStackTrace(); }
	}

}
