package clock.led.flash.crashreport;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * 类 {@link StackTraceFilter}.
 */
public final class StackTraceFilter {

	/** Package prefixes whose frames are kept. */
	final TreeSet<String> keptPrefixes = new TreeSet<String>();

	/**
	 * 构建一个 {@link StackTraceFilter}.
	 */
	public StackTraceFilter() {
		super();
	}

	/**
	 * 方法 isKept.
	 * @param element StackTraceElement
	 * @return boolean
	 */
	public final boolean isKept(final StackTraceElement element) {
		boolean kept = false;
		final String className = element.getClassName();
		// Appending "." limits matches to whole package segments: prefix "com.foo" matches
		// "com.foo.Bar" but not "com.foobar.Baz". An empty set matches nothing.
		for (final String prefix : keptPrefixes) {
			if (className.startsWith(prefix + ".")) { //check for package boundary
				kept = true;
				break;
			}
		}
		return kept;
	}

	/**
	 * 方法 filterElements.
	 * @param elements StackTraceElement[]
	 * @return StackTraceElement[]
	 */
	final StackTraceElement[] filterElements(final StackTraceElement[] elements) {
		//keep the first element and those matching a prefix, replace the rest with nulls
		final ArrayList<StackTraceElement> copy = new ArrayList<StackTraceElement>();
		for (int i = 0; i < elements.length; i++) {
			final StackTraceElement element = elements[i];
			// Index 0 is always kept. Other elements are kept only when they match a prefix,
			// otherwise they become null placeholders, so output length equals input length.
			if (i != 0 && !isKept(element)) copy.add(null);
			else copy.add(element);
		}
		return copy.toArray(new StackTraceElement[0]);
	}

	/**
	 * 方法 compact.
	 * @param elements StackTraceElement[]
	 * @return StackTraceElement[]
	 */
	static StackTraceElement[] compact(final StackTraceElement[] elements) {
		//copy elements, collapsing runs of nulls into one
		final ArrayList<StackTraceElement> copy = new ArrayList<StackTraceElement>();
		boolean nullLast = false;
		for (final StackTraceElement element : elements) {
			// A null is kept only when the previous element was not null, e.g. [a, null, null, b]
			// becomes [a, null, b].
			if (element != null || !nullLast) copy.add(element);
			nullLast = element == null;
		}
		return copy.toArray(new StackTraceElement[0]);
	}

}
