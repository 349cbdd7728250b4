package clock.led.flash.crashreport;

/**
 * 类 {@link NameSanitizer}.
 */
public interface NameSanitizer {

	/**
	 * 方法 sanitize.
	 * @param name String
	 * @return String
	 */
	String sanitize(String name);

}
