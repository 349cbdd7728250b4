package clock.led.flash.crashreport;

/**
 * 类 {@link ThreadNameSanitizer}.
 * @see NameSanitizer
 */
final class ThreadNameSanitizer implements NameSanitizer {

	/** CrashReporter. */
	final CrashReporter reporter;

	/**
	 * 构建一个 {@link ThreadNameSanitizer}.
	 * @param reporter
	 */
	ThreadNameSanitizer(CrashReporter reporter) {
		super();
		this.reporter = reporter;
	}

	@Override
	public final String sanitize(String name) {
		// Null becomes an empty name, and every "AsyncTask #N" name collapses to the bare prefix
		// so numbered pool threads share one name.
		if (name == null) name = "";
		else if (name.startsWith("AsyncTask #")) name = "AsyncTask #";
		return name;
	}

}
