package clock.led.flash;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import crashreceiver.ReportReceiver;

/** The report receiver on loopback, with the app's reports pointed at it while open. */
public final class Reports implements AutoCloseable {
    private final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private final String previousPort = System.getProperty("http.proxyPort");

    public Reports() throws IOException {
        server = ReportReceiver.start(0, body -> {
            try {
                events.add(new JSONObject(body));
            } catch (JSONException e) {
                throw new IllegalStateException(body, e);
            }
        });
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    /** The next event received, waiting up to 10 s. */
    public JSONObject take() throws InterruptedException {
        JSONObject event = events.poll(10, TimeUnit.SECONDS);
        if (event == null) throw new AssertionError("no report arrived");
        return event;
    }

    /** The next event with this tag; events with other tags are passed over. */
    public JSONObject next(String tag) throws InterruptedException {
        JSONObject event = take();
        while (!tag.equals(event.optString("tag"))) event = take();
        return event;
    }

    @Override
    public void close() throws IOException {
        System.setProperty("http.proxyPort", previousPort);
        server.close();
    }
}
