/*
 * Builds threads exactly as the executor default factory does, then drops them to minimum priority
 * so queued background work yields to other threads; the stored reporter is not used when making
 * threads.
 */
package clock.led.flash.crashreport;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 类 {@link PriorityThreadFactory}.
 * @see ThreadFactory
 */
final class PriorityThreadFactory implements ThreadFactory {

	/** CrashReporter. */
	final CrashReporter reporter;

	/** 默认 factory. */
	final ThreadFactory defaultFactory;

	/**
	 * 构建一个 {@link PriorityThreadFactory}.
	 * @param reporter
	 */
	PriorityThreadFactory(CrashReporter reporter) {
		super();
		this.reporter = reporter;
		defaultFactory = Executors.defaultThreadFactory();
	}

	@Override
	public final Thread newThread(final Runnable task) {
		final Thread thread = defaultFactory.newThread(task);
		// Priority is lowered after creation because the default factory sets normal priority on
		// every thread it makes.
		thread.setPriority(Thread.MIN_PRIORITY);
		return thread;
	}

}
