package clock.led.flash.crashreport;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 类 {@link CrashHandler}.
 * @see UncaughtExceptionHandler
 */
final class CrashHandler implements UncaughtExceptionHandler {

	/** CrashReporter. */
	final CrashReporter reporter;

	/** 默认 UncaughtExceptionHandler. */
	final UncaughtExceptionHandler defaultHandler;

	/**
	 * 构建一个 {@link CrashHandler}.
	 * @param reporter
	 * @param handler 默认 UncaughtExceptionHandler
	 */
	CrashHandler(final CrashReporter reporter, final UncaughtExceptionHandler handler) {
		super();
		this.reporter = reporter;
		this.defaultHandler = handler;
	}

	@Override
	public final void uncaughtException(final Thread t, final Throwable e) {

		// The report is made before handing off to the previous handler, which may end the
		// process. A null throwable is not reported but is still forwarded.
		if (e != null) reporter.reportException("UNHANDLED_EXCEPTION", e, "UNHANDLED");
		if (defaultHandler != null) defaultHandler.uncaughtException(t, e);

	}

}
