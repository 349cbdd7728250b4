/*
 * Checks that errors and uncaught exceptions reach the crash reporter as JSON events. Reports
 * collects the posted events for the length of each try block.
 */
package clock.led.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
    @Test
    public void reportedErrorArrivesAsOneEventWithItsFilteredCauses() throws Exception {
        // The global reporter is only in place when the test application is FlashlightApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FlashlightApp);
        try (Reports reports = new Reports()) {
            // The outer exception wraps the inner one, so the event should carry a cause chain of
            // two entries, numbered from depth 0.
            ErrorReporter.instance.reportError("SAFE OPEN 1", new IllegalStateException("outer", new IOException("inner")));

            JSONObject event = reports.next("SAFE OPEN 1");
            assertEquals("java.lang.IllegalStateException: outer", event.getString("description"));
            assertEquals("1.0-release", event.getString("version"));
            JSONArray causes = event.getJSONObject("extras").getJSONArray("causes");
            assertEquals(2, causes.length());
            assertEquals(1, causes.getJSONObject(1).getInt("depth"));
            assertEquals("java.io.IOException: inner", causes.getJSONObject(1).getString("description"));
            JSONArray stack = causes.getJSONObject(0).getJSONArray("stack");
            // The top frame is this test method, and the rest of the stack, all outside the app's
            // package, collapses into a single "..." entry, giving a length of 2.
            assertTrue(stack.getString(0).startsWith(getClass().getName() + ".reportedError"));
            assertEquals(2, stack.length());
            assertEquals("...", stack.getString(1));
            // Proves that one call produced exactly one event.
            assertTrue(reports.isEmpty());
        }
    }

    @Test
    public void uncaughtExceptionIsReportedWithTheThreadName() throws Exception {
        try (Reports reports = new Reports()) {
            // The thread name ends in a number so the test can check that the reporter strips it.
            Thread thread = new Thread(() -> {
                throw new IllegalArgumentException("boom");
            }, "AsyncTask #7");
            thread.start();
            // join lets the thread die and the uncaught handler run before the event is read.
            thread.join();

            JSONObject event = reports.next("UNHANDLED_EXCEPTION");
            assertEquals("UNHANDLED", event.getString("message"));
            // "AsyncTask #7" arrives as "AsyncTask #": the trailing number is dropped.
            assertEquals("AsyncTask #", event.getString("thread"));
            assertEquals("java.lang.IllegalArgumentException: boom", event.getString("description"));
        }
    }
}
