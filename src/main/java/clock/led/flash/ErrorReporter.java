/*
 * Sends caught exceptions, each with a short tag, to a crash-report service through one static
 * instance made at application start. It also builds compact caller locations used inside those
 * tags.
 */
package clock.led.flash;

import android.content.Context;
import android.content.pm.PackageManager;

import clock.led.flash.crashreport.CrashReporter;

import java.net.URISyntaxException;

public final class ErrorReporter {
    /**
     * Null until FlashlightApp.onCreate creates it; callers use it directly.
     */
    static ErrorReporter instance;
    CrashReporter reporter;

    public static String getCallerLocation() {
        String fallback = "none";
        try {
            return formatLocation(Thread.currentThread().getStackTrace());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String formatLocation(StackTraceElement[] stacktrace) {
        String fallback = "none";
        try {
            if (stacktrace.length <= 4) {
                return fallback;
            }
            StackTraceElement element = stacktrace[4];
            String className = element.getClassName();
            String simpleName = className.substring(className.lastIndexOf('.') + 1);
            String packageName = className.substring(0, className.lastIndexOf('.'));
            return packageName.substring(packageName.lastIndexOf('.') + 1) + "." + simpleName + ":" + element.getLineNumber();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    ErrorReporter(Context context) {
        try {
            // If setup throws, reporter stays null; reportError then catches the resulting
            // exception and only prints it.
            this.reporter = new CrashReporter(context, "-release", "http://crash-reports.example");
            this.reporter.start();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors raised while reporting are printed and never rethrown, so callers in catch blocks are
     * not interrupted.
     */
    public final void reportError(String tag, Throwable error) {
        try {
            this.reporter.report(error, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
