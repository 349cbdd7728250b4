/*
 * Checks the crash reporter's parts on a reporter built for the Robolectric application: how a
 * cause chain is numbered and capped, which stack frames survive filtering, how thread names are
 * sanitized, and that CrashHandler posts a report before handing the crash to the previous
 * handler.
 */
package clock.led.flash.crashreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import clock.led.flash.Reports;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private static CrashReporter reporter() throws Exception {
        return new CrashReporter(RuntimeEnvironment.getApplication(), "-test", "http://crash-reports.example");
    }

    private static StackTraceElement frame(String className) {
        return new StackTraceElement(className, "run", "Some.java", 1);
    }

    @Test
    public void causesAreNumberedFromTheGivenDepthAndCapped() throws Exception {
        Throwable chain = new RuntimeException("0");
        // Twelve exceptions, the outermost with message "11" and the innermost with "0".
        for (int i = 1; i < 12; i++) chain = new RuntimeException(String.valueOf(i), chain);

        assertEquals(CrashReporter.MAX_CAUSES, reporter().buildCauses(chain, 0).length());
        JSONArray tail = reporter().buildCauses(chain, 8);
        // From depth 8 only two entries come back, and the first is the outermost exception
        // labelled depth 8, so the given depth numbers the entries rather than skipping into the
        // chain.
        assertEquals(2, tail.length());
        assertEquals(8, tail.getJSONObject(0).getInt("depth"));
        assertEquals("java.lang.RuntimeException: 11", tail.getJSONObject(0).getString("description"));
    }

    @Test
    public void stacksKeepTheTopAndTheAppFramesAndCompactTheRest() throws Exception {
        StackTraceElement top = frame("java.util.HashMap");
        StackTraceElement app = frame("clock.led.flash.CameraTorch");
        StackTraceElement appInner = frame("clock.led.flash.utils.ColorPicker");
        StackTraceElement[] stack = { top, frame("android.os.Handler"), app, frame("clock.led.flashy.Other"),
                frame("android.os.Looper"), appInner, frame("java.lang.Thread") };
        StackTraceFilter filter = reporter().filter;

        // Traced: HashMap is kept as the top frame, Handler collapses to one null, CameraTorch is
        // kept, the clock.led.flashy frame and Looper collapse to one null because flashy is not
        // the app package, ColorPicker is kept and Thread becomes a final null.
        assertArrayEquals(new StackTraceElement[] { top, null, app, null, appInner, null },
                StackTraceFilter.compact(filter.filterElements(stack)));
    }

    @Test
    public void threadNamesOfAsyncTasksShareOneName() throws Exception {
        NameSanitizer sanitizer = reporter().sanitizer;
        assertEquals("AsyncTask #", sanitizer.sanitize("AsyncTask #12"));
        assertEquals("", sanitizer.sanitize(null));
        assertEquals("main", sanitizer.sanitize("main"));
    }

    @Test
    public void uncaughtHandlerReportsBeforePassingOn() throws Exception {
        try (Reports reports = new Reports()) {
            List<Boolean> reportedFirst = new ArrayList<>();
            // Records, each time it is called, whether a report had already been queued.
            Thread.UncaughtExceptionHandler previous = (t, e) -> reportedFirst.add(!reports.isEmpty());
            CrashHandler handler = new CrashHandler(reporter(), previous);

            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            assertEquals(List.of(true), reportedFirst);
            assertEquals("UNHANDLED_EXCEPTION", reports.take().getString("tag"));

            // A null throwable still reaches the previous handler, but no report has been queued
            // by then.
            handler.uncaughtException(Thread.currentThread(), null);
            assertEquals(List.of(true, false), reportedFirst);
        }
    }
}
