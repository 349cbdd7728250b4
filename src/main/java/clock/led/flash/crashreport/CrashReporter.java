package clock.led.flash.crashreport;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类 {@link CrashReporter}: turns errors, log lines and uncaught exceptions into JSON events and
 * posts them to the report URL from a low-priority worker thread.
 */
public final class CrashReporter {

	/** How many throwables of a cause chain go into one event. */
	static final int MAX_CAUSES = 10;

	/** Connect and read timeout of one post, in milliseconds. */
	static final int TIMEOUT = 10000;

	/** 上报地址. */
	final URI uri;

	/** App version with its suffix, for example "1.0-release". */
	final String version;

	/** 包名. */
	final String packageName;

	/** Keeps the app's own frames. */
	final StackTraceFilter filter = new StackTraceFilter();

	final NameSanitizer sanitizer = new ThreadNameSanitizer(this);

	final ExecutorService worker = Executors.newSingleThreadExecutor(new PriorityThreadFactory(this));

	/**
	 * 构建一个 {@link CrashReporter}.
	 * @param context
	 * @param versionSuffix appended to the app's version name
	 * @param url where the events are posted
	 */
	public CrashReporter(final Context context, final String versionSuffix, final String url) throws PackageManager.NameNotFoundException, URISyntaxException {
		packageName = context.getPackageName();
		version = context.getPackageManager().getPackageInfo(packageName, 0).versionName + versionSuffix;
		uri = new URI(url);
		filter.keptPrefixes.add(packageName);
	}

	/** Makes {@link CrashHandler} the default handler, in front of the previous one. */
	public void start() {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
	}

	/** Reports an error in the background. */
	public void report(final Throwable throwable, final String tag) {
		worker.execute(new ThrowableReportTask(this, tag, throwable, null, currentThreadName()));
	}

	/** Reports a line of text in the background. */
	public void log(final String tag, final String subject, final String message) {
		worker.execute(new ReportTask(this, tag, subject, message, null, currentThreadName()));
	}

	/** Reports an exception and waits until it is sent, as the process may end right after. */
	void reportException(final String tag, final Throwable throwable, final String message) {
		try {
			worker.submit(new ThrowableReportTask(this, tag, throwable, message, currentThreadName())).get();
		} catch (final Exception e) { e.printStackTrace(); }
	}

	private String currentThreadName() {
		return sanitizer.sanitize(Thread.currentThread().getName());
	}

	/** The fields every event has; extra is the name of the thread that reported. */
	private JSONObject newEvent(final String tag, final String message, final String extra, final boolean async) throws JSONException {
		final JSONObject event = new JSONObject();
		event.put("tag", tag);
		event.put("message", message);
		event.put("thread", extra);
		event.put("async", async);
		event.put("package", packageName);
		event.put("version", version);
		event.put("time", System.currentTimeMillis());
		return event;
	}

	JSONObject buildEvent(final String tag, final String subject, final String message, final String details, final String extra, final boolean async) throws JSONException {
		final JSONObject event = newEvent(tag, message, extra, async);
		event.put("subject", subject);
		event.put("details", details);
		return event;
	}

	JSONObject buildExceptionEvent(final String tag, final JSONObject extras, final String message, final String description, final String extra, final boolean async) throws JSONException {
		final JSONObject event = newEvent(tag, message, extra, async);
		event.put("description", description);
		event.put("extras", extras);
		return event;
	}

	/**
	 * The throwable and its causes, numbered from depth, each with its filtered stack: the app's
	 * frames and the top frame, with each run of other frames shown as one "...".
	 */
	JSONArray buildCauses(final Throwable throwable, int depth) throws JSONException {
		final JSONArray causes = new JSONArray();
		for (Throwable cause = throwable; cause != null && depth < MAX_CAUSES; cause = cause.getCause(), depth++) {
			final JSONArray stack = new JSONArray();
			for (final StackTraceElement element : StackTraceFilter.compact(filter.filterElements(cause.getStackTrace()))) {
				stack.put(element == null ? "..." : element.toString());
			}
			final JSONObject item = new JSONObject();
			item.put("depth", depth);
			item.put("description", describe(cause));
			item.put("stack", stack);
			causes.put(item);
		}
		return causes;
	}

	static String describe(final Throwable throwable) {
		return String.valueOf(throwable);
	}

	/** Posts the event as JSON to the report URL. */
	void send(final JSONObject event) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(event.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (connection.getResponseCode() / 100 != 2) throw new IOException("report refused: " + connection.getResponseCode());
		} finally {
			connection.disconnect();
		}
	}

}
